/*
 * Holds one effect setting for the native voice changer: a 10-slot key array, a 40-slot value
 * array, an optional background track path and its volume. FmodAudioPlayer reads the keys and
 * values when the effect id is -1, and the track and volume when it is -2. The static block
 * assigns a set of named int and float constants and builds the two default arrays, and every new
 * instance starts from its own copies of those defaults. EffectConstants exposes the constants to
 * callers through its public fields and getters.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * clone() is Object's shallow copy, so a clone shares the keys and values arrays with its
 * original, and writing into one shows in the other.
 */
public final class MagicVoiceParam implements Cloneable {

    /**
     * Public entry point to the constants; for example, effectConstants.CAVE is 10.0.
     */
    public static final EffectConstants effectConstants;
    /**
     * The int constants from dspEffectOn to flangeMix lie between 0 and 39 with gaps, for example
     * none from 24 to 29, and dspEffectOn shares the value 1 with dspThreeEqMidGain.
     */
    private static int dspEffectOn;
    /**
     * Fill for every default slot of values, set to -3154 before the fill runs.
     */
    private static int fillValue;
    /**
     * Final like fmodDspThreeEq and defaultInt, while most other constants are plain statics
     * assigned once in the static block.
     */
    private static final int dspThreeEqLowGain;
    private static int dspThreeEqMidGain;
    private static int dspThreeEqHighGain;
    private static int dspPitchshiftPitch;
    private static int dspEchoDelay;
    private static int dspEchoFeedback;
    private static int dspEchoDryLevel;
    private static int dspTremoloSkew;
    private static int tremoloFrequency;
    private static int dspTremoloDepth;
    private static int dspTremoloDuty;
    private static int dspTremoloPhase;
    private static int dspTremoloShape;
    private static int dspTremoloSquare;
    private static int dspTremoloSpread;
    private static int flangeRate;
    private static int flangeDepth;
    private static int frequency;
    private static int reverb;
    private static int volumeProp;
    private static int dspDistortionLevel;
    private static int flangeMix;
    /**
     * fmodDspThreeEq through fmodDspTypeChorus take 0, 1, 2, 3, 4, 6 and 8. They overlap the
     * constants above (0 is both dspThreeEqLowGain and fmodDspThreeEq), so a number alone does not
     * tell which set it came from.
     */
    private static final int fmodDspThreeEq;
    private static int fmodDspTypeDistortion;
    private static int fmodDspTypeEcho;
    private static int fmodDspTypeFlange;
    private static int fmodDspTypePitchshift;
    private static int fmodDspTypeTremolo;
    private static int fmodDspTypeChorus;
    /**
     * Float constants 3, 7, 10, 12, 13 and 24; they are set in the static block and nothing else
     * in this class changes them.
     */
    private static float paddedCell;
    private static float stoneRoom;
    private static float cave;
    private static float hangar;
    private static float carpettedHallway;
    private static float underwater;
    /**
     * Fill for every key slot: 0.
     */
    private static final int defaultInt;
    /**
     * Templates the constructor clones; no member returns them directly.
     */
    private static final int[] defaultKeys;
    private static final float[] defaultValues;

    /**
     * Final reference to a per-instance copy of defaultKeys; the getter returns this array itself,
     * so callers edit the setting by writing into it.
     */
    private final int[] keys;
    /**
     * The same arrangement for defaultValues, with 40 slots.
     */
    private final float[] values;
    /**
     * Null until set; FmodAudioPlayer passes it unchanged to the native background-track calls.
     */
    private String bgm;
    /**
     * Defaults to 1.0, the same volume FmodAudioPlayer uses when no options are given.
     */
    private float bgmvolume;

    public final int[] getKeys() {
        return keys;
    }

    public final float[] getValues() {
        return values;
    }

    public final String getBgm() {
        return bgm;
    }

    public final void setBgm(String bgm) {
        this.bgm = bgm;
    }

    public final float getBgmvolume() {
        return bgmvolume;
    }

    public final void setBgmvolume(float bgmvolume) {
        this.bgmvolume = bgmvolume;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Cloning gives each instance its own arrays, so edits to one setting never reach defaultKeys,
     * defaultValues or another instance built this way.
     */
    public MagicVoiceParam() {

        this.keys = defaultKeys.clone();

        this.values = defaultValues.clone();
        this.bgmvolume = 1.0F;

    }

    /**
     * Each public field is a snapshot taken when the instance is built, while each getter reads
     * the static at call time. This class never reassigns the statics after the static block, so
     * both give the same number; for example, CAVE and getCAVE() are both 10.0.
     */
    public static final class EffectConstants {
        // The same values as fields, for Kotlin callers (MagicVoiceManager reads effectConstants.CAVE).
        public final int DSP_EFFECT_ON = dspEffectOn;
        public final int DSP_THREE_EQ_LOWGAIN = dspThreeEqLowGain;
        public final int DSP_THREE_EQ_MIDGAIN = dspThreeEqMidGain;
        public final int DSP_THREE_EQ_HIGHGAIN = dspThreeEqHighGain;
        public final int DSP_PITCHSHIFT_PITCH = dspPitchshiftPitch;
        public final int DSP_ECHO_DELAY = dspEchoDelay;
        public final int DSP_ECHO_FEEDBACK = dspEchoFeedback;
        public final int DSP_ECHO_DRYLEVEL = dspEchoDryLevel;
        public final int DSP_TREMOLO_SKEW = dspTremoloSkew;
        public final int TREMOLO_FREQUENCY = tremoloFrequency;
        public final int DSP_TREMOLO_DEPTH = dspTremoloDepth;
        public final int DSP_TREMOLO_DUTY = dspTremoloDuty;
        public final int DSP_TREMOLO_PHASE = dspTremoloPhase;
        public final int DSP_TREMOLO_SHAPE = dspTremoloShape;
        public final int DSP_TREMOLO_SQUARE = dspTremoloSquare;
        public final int DSP_TREMOLO_SPREAD = dspTremoloSpread;
        public final int FLANGE_RATE = flangeRate;
        public final int FLANGE_DEPTH = flangeDepth;
        public final int FREQUENCY = frequency;
        public final int REVERB = reverb;
        public final int VOLUMEPROP = volumeProp;
        public final int DSP_DISTORTION_LEVEL = dspDistortionLevel;
        public final int FLANGE_MIX = flangeMix;
        public final int FMOD_DSP_THREE_EQ = fmodDspThreeEq;
        public final int FMOD_DSP_TYPE_DISTORTION = fmodDspTypeDistortion;
        public final int FMOD_DSP_TYPE_ECHO = fmodDspTypeEcho;
        public final int FMOD_DSP_TYPE_FLANGE = fmodDspTypeFlange;
        public final int FMOD_DSP_TYPE_PITCHSHIFT = fmodDspTypePitchshift;
        public final int FMOD_DSP_TYPE_TREMOLO = fmodDspTypeTremolo;
        public final int FMOD_DSP_TYPE_CHORUS = fmodDspTypeChorus;
        public final float PADDEDCELL = paddedCell;
        public final float STONEROOM = stoneRoom;
        public final float CAVE = cave;
        public final float HANGAR = hangar;
        public final float CARPETTEDHALLWAY = carpettedHallway;
        public final float UNDERWATER = underwater;

        public final int getDSP_EFFECT_ON() {
            return dspEffectOn;
        }

        public final int getDSP_THREE_EQ_LOWGAIN() {
            return dspThreeEqLowGain;
        }

        public final int getDSP_THREE_EQ_MIDGAIN() {
            return dspThreeEqMidGain;
        }

        public final int getDSP_THREE_EQ_HIGHGAIN() {
            return dspThreeEqHighGain;
        }

        public final int getDSP_PITCHSHIFT_PITCH() {
            return dspPitchshiftPitch;
        }

        public final int getDSP_ECHO_DELAY() {
            return dspEchoDelay;
        }

        public final int getDSP_ECHO_FEEDBACK() {
            return dspEchoFeedback;
        }

        public final int getDSP_ECHO_DRYLEVEL() {
            return dspEchoDryLevel;
        }

        public final int getDSP_TREMOLO_SKEW() {
            return dspTremoloSkew;
        }

        public final int getTREMOLO_FREQUENCY() {
            return tremoloFrequency;
        }

        public final int getDSP_TREMOLO_DEPTH() {
            return dspTremoloDepth;
        }

        public final int getDSP_TREMOLO_DUTY() {
            return dspTremoloDuty;
        }

        public final int getDSP_TREMOLO_PHASE() {
            return dspTremoloPhase;
        }

        public final int getDSP_TREMOLO_SHAPE() {
            return dspTremoloShape;
        }

        public final int getDSP_TREMOLO_SQUARE() {
            return dspTremoloSquare;
        }

        public final int getDSP_TREMOLO_SPREAD() {
            return dspTremoloSpread;
        }

        public final int getFLANGE_RATE() {
            return flangeRate;
        }

        public final int getFLANGE_DEPTH() {
            return flangeDepth;
        }

        public final int getFREQUENCY() {
            return frequency;
        }

        public final int getREVERB() {
            return reverb;
        }

        public final int getVOLUMEPROP() {
            return volumeProp;
        }

        public final int getDSP_DISTORTION_LEVEL() {
            return dspDistortionLevel;
        }

        public final int getFLANGE_MIX() {
            return flangeMix;
        }

        public final int getFMOD_DSP_THREE_EQ() {
            return fmodDspThreeEq;
        }

        public final int getFMOD_DSP_TYPE_DISTORTION() {
            return fmodDspTypeDistortion;
        }

        public final int getFMOD_DSP_TYPE_ECHO() {
            return fmodDspTypeEcho;
        }

        public final int getFMOD_DSP_TYPE_FLANGE() {
            return fmodDspTypeFlange;
        }

        public final int getFMOD_DSP_TYPE_PITCHSHIFT() {
            return fmodDspTypePitchshift;
        }

        public final int getFMOD_DSP_TYPE_TREMOLO() {
            return fmodDspTypeTremolo;
        }

        public final int getFMOD_DSP_TYPE_CHORUS() {
            return fmodDspTypeChorus;
        }

        public final float getPADDEDCELL() {
            return paddedCell;
        }

        public final float getSTONEROOM() {
            return stoneRoom;
        }

        public final float getCAVE() {
            return cave;
        }

        public final float getHANGAR() {
            return hangar;
        }

        public final float getCARPETTEDHALLWAY() {
            return carpettedHallway;
        }

        public final float getUNDERWATER() {
            return underwater;
        }

        /**
         * Private, so instances come only through the marker constructor, as effectConstants does.
         */
        private EffectConstants() {
        }

        public EffectConstants(DefaultConstructorMarker marker) {
            this();
        }
    }


    static {

        // The assignments do not depend on each other, except that fillValue must be set before
        // the value fill further down reads it.
        dspEffectOn = 1;
        fillValue = -3154;
        dspThreeEqLowGain = 0;
        dspThreeEqMidGain = 1;
        dspThreeEqHighGain = 2;
        dspPitchshiftPitch = 6;
        dspEchoDelay = 10;
        dspEchoFeedback = 11;
        dspEchoDryLevel = 13;
        dspTremoloSkew = 14;
        tremoloFrequency = 15;
        dspTremoloDepth = 16;
        dspTremoloDuty = 17;
        dspTremoloPhase = 18;
        dspTremoloShape = 19;
        dspTremoloSquare = 20;
        dspTremoloSpread = 21;
        flangeRate = 22;
        flangeDepth = 23;

        frequency = 30;
        reverb = 35;
        volumeProp = 36;
        dspDistortionLevel = 38;
        flangeMix = 39;
        fmodDspThreeEq = 0;
        fmodDspTypeDistortion = 1;
        fmodDspTypeEcho = 2;
        fmodDspTypeFlange = 3;
        fmodDspTypePitchshift = 4;
        fmodDspTypeTremolo = 6;
        fmodDspTypeChorus = 8;
        paddedCell = 3.0F;
        stoneRoom = 7.0F;
        cave = 10.0F;
        hangar = 12.0F;
        carpettedHallway = 13.0F;
        underwater = 24.0F;
        defaultInt = 0;
        // Created after the fields are assigned: its own fields copy them.
        effectConstants = new EffectConstants(null);

        // Both defaults are filled slot by slot from the local fill, which holds defaultInt (0)
        // for the keys and then fillValue for the values.
        int[] keyDefaults;
        float[] valueDefaults;
        int fill = defaultInt;

        // Ten key slots, all 0.
        keyDefaults = new int[10];
        keyDefaults[0] = fill;
        keyDefaults[1] = fill;
        keyDefaults[2] = fill;
        keyDefaults[3] = fill;
        keyDefaults[4] = fill;
        keyDefaults[5] = fill;
        keyDefaults[6] = fill;
        keyDefaults[7] = fill;
        keyDefaults[8] = fill;
        keyDefaults[9] = fill;
        defaultKeys = keyDefaults;

        // The value fill below reads this variable, so this reassignment is what makes every value
        // slot fillValue instead of 0.
        fill = fillValue;


        // Forty slots, each -3154.0 after the int-to-float cast.
        valueDefaults = new float[40];
        valueDefaults[0] = (float) fill;
        valueDefaults[1] = (float) fill;
        valueDefaults[2] = (float) fill;
        valueDefaults[3] = (float) fill;
        valueDefaults[4] = (float) fill;
        valueDefaults[5] = (float) fill;
        valueDefaults[6] = (float) fill;
        valueDefaults[7] = (float) fill;
        valueDefaults[8] = (float) fill;
        valueDefaults[9] = (float) fill;
        valueDefaults[10] = (float) fill;
        valueDefaults[11] = (float) fill;
        valueDefaults[12] = (float) fill;
        valueDefaults[13] = (float) fill;
        valueDefaults[14] = (float) fill;
        valueDefaults[15] = (float) fill;
        valueDefaults[16] = (float) fill;
        valueDefaults[17] = (float) fill;
        valueDefaults[18] = (float) fill;
        valueDefaults[19] = (float) fill;
        valueDefaults[20] = (float) fill;
        valueDefaults[21] = (float) fill;
        valueDefaults[22] = (float) fill;
        valueDefaults[23] = (float) fill;
        valueDefaults[24] = (float) fill;
        valueDefaults[25] = (float) fill;
        valueDefaults[26] = (float) fill;
        valueDefaults[27] = (float) fill;
        valueDefaults[28] = (float) fill;
        valueDefaults[29] = (float) fill;
        valueDefaults[30] = (float) fill;
        valueDefaults[31] = (float) fill;
        valueDefaults[32] = (float) fill;
        valueDefaults[33] = (float) fill;
        valueDefaults[34] = (float) fill;
        valueDefaults[35] = (float) fill;
        valueDefaults[36] = (float) fill;
        valueDefaults[37] = (float) fill;
        valueDefaults[38] = (float) fill;
        valueDefaults[39] = (float) fill;
        defaultValues = valueDefaults;


    }

}
