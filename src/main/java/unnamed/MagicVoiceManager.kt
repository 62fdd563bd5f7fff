/*
 * Keeps the app's catalogue of voice effects and sound clips as lists shared by the whole process.
 * It also has helpers that turn locale, channel count and sample encoding into display names and
 * AudioFormat constants. getFmodMagicInfo builds one list of VoiceEffectItem entries for each
 * value of its mode flag the first time that mode is asked for. Later calls for that mode return
 * the same objects with their isPlay flag cleared. getSoundyInfos fills a separate SoundyInfo list
 * once in the same lazy way. Display text is read through ApplicationEx when a list is built, so
 * the application instance must exist before either list is first requested.
 */
package unnamed

import android.media.AudioFormat
import android.text.TextUtils
import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SoundyInfo
import java.util.Locale
import unnamed.MagicVoiceParam as FmodOptions

/**
 * As a Kotlin object there is a single instance, so every list it owns is shared by all callers
 * for the life of the process.
 */
object MagicVoiceManager {
    private const val MAX_SOUND_COUNT = 1000
    private const val MAX_RECORD_COUNT = 100
    /**
     * Log tag for the locale trace written by getMagicVoiceName.
     */
    private var TAG = "AudioConst"
    private var MODE_NORMAL = 1
    private var MODE_FMOD = 2
    private var SAMPLE_RATE = 48000

    /**
     * Hands out the private id-to-icon map directly. It covers ids 0 through 23 only, while the
     * list from getFmodMagicInfo also uses ids 24, 25 and 26, so looking those up here yields
     * null. Id 0 maps to icon_magic_voice_normal, whereas the id-0 edit entry built by
     * getFmodMagicInfo carries ico_bianji.
     */
    public fun getMagicVoiceIds(): Map<Int, Int> {
        return magicVoiceIds
    }

    /**
     * Picks the name to show for an effect. Online items look up onlineVoiceNameForCountry by the
     * lower-cased device language and fall back to the "en" entry. An online item whose map is
     * null returns the empty string left from the initial value. The result is null when neither
     * the language key nor "en" is present.
     */
    fun getMagicVoiceName(info: VoiceEffectItem): String? {
        var string: String? = ""
        if (info.isOnline) {
            val onlineVoiceNameForCountry: Map<String, String>? =
                info.onlineVoiceNameForCountry
            if (onlineVoiceNameForCountry != null) {
                val locale = Locale.getDefault()
                var language = locale.getLanguage().lowercase(locale)
                val country: String = locale.getCountry().lowercase(locale)
                LogUtils.debug(TAG, "onBindViewHolder setTitle language:$language,country:$country")
                // A Taiwan locale is sent to the English entry whatever its language. Example:
                // zh_TW gives language "zh" and country "tw", so the lookup below uses "en", while
                // zh_CN keeps "zh".
                if (country == "tw") {
                    language = "en"
                }
                string = onlineVoiceNameForCountry[language]
                // TextUtils.isEmpty is true for both null and "", so a missing key and a blank
                // entry both fall back. Example: fr_FR against a map with keys en and zh finds
                // nothing for "fr" and returns the "en" value.
                if (TextUtils.isEmpty(string)) {
                    string = onlineVoiceNameForCountry["en"]
                }
            }
        } else {
            // Offline items skip all locale handling, and a null localVoiceName is returned as
            // null.
            string = info.localVoiceName
        }
        return string
    }

/**
 * Builds a fresh edit entry on every call and neither caches it nor adds it to either list. Its
 * m_param is the literal "normal" rather than a number. Its icon differs from the id-0 entry that
 * getFmodMagicInfo puts first in the FMOD list, and id keeps whatever VoiceEffectItem starts with.
 */
fun getNormalMagicInfo(): VoiceEffectItem {
    val info = VoiceEffectItem()
    // The label is read in the locale in force at this call, through the application's base
    // context.
    val editName = ApplicationEx.getInstance().getBaseContext().getString(R.string.edit)
    info.localVoiceName = editName
    info.item_icon_res_id = R.drawable.icon_save_voice
    info.m_param = "normal"
    info.isOnline = false
    return info
}

    /**
     * Tests the lower-cased country code, not the language, against four values. Example: en_US
     * gives "us" and returns true. en_GB gives "gb" and returns false even though the language is
     * English. A locale with no country gives "" and returns false.
     */
    public fun isLanguageShow(): Boolean {
        val locale = Locale.getDefault()
        val country = locale.getCountry().lowercase(locale)
        return country == "us" || country == "en" || country == "cn" || country == "es"
    }

    /**
     * Fills the shared list with twelve SoundyInfo entries on the first call and returns the same
     * mutable list on every call. Anything a caller adds or removes therefore stays for later
     * callers. If a caller empties the list, the next call appends the twelve entries again.
     */
    public fun getSoundyInfos(): MutableList<SoundyInfo> {
        if (soundyInfos.isEmpty()) {
            // The first argument runs from 0 to 11 in insertion order, so each entry's number
            // equals its index as long as callers leave the list unchanged. The last argument is a
            // plain string kept next to the drawable and title resources.
            soundyInfos.add(SoundyInfo(0, R.drawable.alarm, R.string.soundy_alarm, "alarm"))
            soundyInfos.add(
                SoundyInfo(
                    1,
                    R.drawable.cep_telefonu,
                    R.string.soundy_call_phone,
                    "cep_telefonu"
                )
            )
            soundyInfos.add(
                SoundyInfo(
                    2,
                    R.drawable.ev_telefonu,
                    R.string.soundy_telephone_call,
                    "ev_telefonu"
                )
            )
            soundyInfos.add(SoundyInfo(3, R.drawable.kirbac, R.string.soundy_whip, "kirbac"))
            soundyInfos.add(SoundyInfo(4, R.drawable.kahkaha, R.string.soundy_laughing, "kahkaha"))
            soundyInfos.add(SoundyInfo(5, R.drawable.sneeze1, R.string.soundy_cough, "sneeze1"))
            soundyInfos.add(
                SoundyInfo(
                    6,
                    R.drawable.makineli_silah,
                    R.string.soundy_tommy,
                    "makineli_silah"
                )
            )
            soundyInfos.add(
                SoundyInfo(
                    7,
                    R.drawable.fart,
                    R.string.soundy_breaks_wind,
                    "fart"
                )
            )
            soundyInfos.add(SoundyInfo(8, R.drawable.pistol, R.string.soundy_shoot, "pistol"))
            soundyInfos.add(SoundyInfo(9, R.drawable.thunder, R.string.soundy_thunder, "thunder"))
            soundyInfos.add(SoundyInfo(10, R.drawable.bell1, R.string.soundy_ring, "bell1"))
            soundyInfos.add(
                SoundyInfo(
                    11,
                    R.drawable.telsiz,
                    R.string.soundy_interphone,
                    "telsiz"
                )
            )
        }
        return soundyInfos
    }

// Returns the cached list for the mode with play state reset, or builds it on first use
fun getFmodMagicInfo(isFmod: Boolean): List<VoiceEffectItem> {
    // Each mode has its own cache, so true and false build and keep separate item objects. On a
    // hit, every cached item has isPlay cleared before the list is returned, which drops any play
    // state an earlier caller left on those shared objects.
    if (isFmod) {
        if (magicInfosFmod.isNotEmpty()) {
            for (cached in magicInfosFmod) {
                cached.isPlay = false
            }

            return this.magicInfosFmod
        }
    } else if (magicInfosDefault.isNotEmpty()) {
        for (cached in magicInfosDefault) {
            cached.isPlay = false
        }

        return this.magicInfosDefault
    }
    // Only the FMOD list gets the leading edit entry. The FMOD list therefore ends up with 27
    // entries and the default list with 26, and positions in the two lists are offset by one.
    // Inside this block isFmod is already true, so the inner branch always adds to magicInfosFmod.
    if (isFmod) {
        val editItem = VoiceEffectItem()
        editItem.isOnline = false
        editItem.id = 0
        editItem.localVoiceName =
            ApplicationEx.getInstance().getBaseContext().getString(R.string.edit)
        editItem.item_icon_res_id = R.drawable.ico_bianji
        editItem.item_bg_res_id = R.drawable.circle_f5a623
        // m_param "0" marks the edit entry. The entries below use "-1" when they write pitch, EQ
        // or other settings into fmodOptions, and "-2" when they set only a background track. They
        // use "5", "6" or "10" when fmodOptions is left untouched.
        editItem.m_param = java.lang.String.valueOf(0)
        if (isFmod) {
            this.magicInfosFmod.add(editItem)
        } else {
            this.magicInfosDefault.add(editItem)
        }
    }

    // Every entry follows the same pattern: a new VoiceEffectItem, its display fields, its
    // fmodOptions, then one add to the list for the current mode. Names are resolved now, in the
    // current locale. Nothing in this object clears the lists, so a later language change does not
    // reach the cached names.
    var item = VoiceEffectItem()
    item.isOnline = false
    item.id = 1
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_dark)
    item.item_icon_res_id = R.drawable.ico_vader
    item.item_content_res_id = R.string.vader_tex
    item.item_bg_res_id = R.drawable.circle_7e66ff
    item.m_param = java.lang.String.valueOf(-1)
    // options points at this item's own fmodOptions. Each effect the entry uses has its keys slot
    // set to DSP_EFFECT_ON, and the matching values slots hold that effect's parameters.
    var options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_ECHO] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_THREE_EQ] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_FLANGE] = FmodOptions.effectConstants.DSP_EFFECT_ON
    // Id 1 switches on four effects. Echo has delay 25 and feedback 60, and pitch is 0.62. EQ sets
    // only the high band, to 3. Flange has depth 0.5 and rate 5.0. FREQUENCY 0.85 and VOLUMEPROP
    // 1.2 sit alongside them.
    options.values[FmodOptions.effectConstants.DSP_ECHO_DELAY] = 25.0f
    options.values[FmodOptions.effectConstants.DSP_ECHO_FEEDBACK] = 60.0f
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 0.62f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_HIGHGAIN] = 3.0f
    options.values[FmodOptions.effectConstants.FLANGE_DEPTH] = 0.5f
    options.values[FmodOptions.effectConstants.FLANGE_RATE] = 5.0f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 0.85f
    options.values[FmodOptions.effectConstants.VOLUMEPROP] = 1.2f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    // From here on the same options variable is pointed at each new item's fmodOptions before
    // writing. Without that reassignment the settings would land in the previous entry. Ids are
    // not added in order (1, 24, 25, 26, 19, 21, 23, 20, 22, then 2 through 18), so a list index
    // is not an id.
    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 24
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.stewart_griffin)
    item.item_icon_res_id = R.drawable.ico_stewartgriffin
    item.item_bg_res_id = R.drawable.circle_f8e71c
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_THREE_EQ] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 0.56f
    options.values[FmodOptions.effectConstants.VOLUMEPROP] = 1.1f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_HIGHGAIN] = 0.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_MIDGAIN] = 0.0f
    // Id 24 sets high and mid to 0 and the low band to -80, the deepest cut in the list. Every
    // other EQ gain written here stays between -50 and 10.
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_LOWGAIN] = -80.0f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 1.32f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 25
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.peter_griffin)
    item.item_icon_res_id = R.drawable.ico_petergriffin
    item.item_bg_res_id = R.drawable.circle_fc6748
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_THREE_EQ] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 1.02f
    options.values[FmodOptions.effectConstants.VOLUMEPROP] = 1.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_HIGHGAIN] = -10.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_MIDGAIN] = -5.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_LOWGAIN] = -5.0f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 0.85f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 26
    item.localVoiceName = ApplicationEx.getInstance().getResources().getString(R.string.mask)
    item.item_icon_res_id = R.drawable.mask
    item.item_bg_res_id = R.drawable.circle_3693ff
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_THREE_EQ] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 1.1f
    options.values[FmodOptions.effectConstants.VOLUMEPROP] = 1.1f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_HIGHGAIN] = -50.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_MIDGAIN] = 10.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_LOWGAIN] = -20.0f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 1.2f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.localVoiceName =
        ApplicationEx.getInstance().getString(R.string.iron_man)
    item.id = 19
    item.item_content_res_id = R.string.iron_man_tex
    item.item_icon_res_id = R.drawable.ico_ironman
    item.item_bg_res_id = R.drawable.circle_ff5c5c
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_ECHO] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_THREE_EQ] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_ECHO_DELAY] = 10.0f
    options.values[FmodOptions.effectConstants.DSP_ECHO_FEEDBACK] = 50.0f
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 0.7f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_HIGHGAIN] = 6.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_MIDGAIN] = 6.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_LOWGAIN] = -50.0f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 1.05f
    // REVERB is written into values like a numeric parameter, using one of the named presets from
    // effectConstants. Ids 19, 22, 20, 3, 16, 17 and 18 each set one preset, and the other entries
    // set none.
    options.values[FmodOptions.effectConstants.REVERB] = FmodOptions.effectConstants.UNDERWATER
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.localVoiceName =
        ApplicationEx.getInstance().getString(R.string.hulk)
    item.item_content_res_id = R.string.hulk_tex
    item.id = 21
    item.item_icon_res_id = R.drawable.ico_hulk
    item.item_bg_res_id = R.drawable.circle_91e140
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_THREE_EQ] = FmodOptions.effectConstants.DSP_EFFECT_ON
    // Id 21 is the only entry that switches on distortion, with DSP_DISTORTION_LEVEL 0.35.
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_DISTORTION] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 0.6f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_HIGHGAIN] = -5.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_MIDGAIN] = 5.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_LOWGAIN] = 3.0f
    options.values[FmodOptions.effectConstants.DSP_DISTORTION_LEVEL] = 0.35f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 0.9f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.localVoiceName =
        ApplicationEx.getInstance().getString(R.string.thanos)
    item.id = 23
    item.item_content_res_id = R.string.thanos_tex
    item.item_icon_res_id = R.drawable.ico_thanos
    item.item_bg_res_id = R.drawable.circle_f5a623
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_FLANGE] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_THREE_EQ] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_TREMOLO] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 0.75f
    options.values[FmodOptions.effectConstants.FLANGE_DEPTH] = 0.15f
    options.values[FmodOptions.effectConstants.FLANGE_RATE] = 0.1f
    options.values[FmodOptions.effectConstants.FLANGE_MIX] = 0.01f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_HIGHGAIN] = 5.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_MIDGAIN] = 10.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_LOWGAIN] = -20.0f
    // Id 23's tremolo phase, shape, square and spread (0.66, 0.66, 0.72 and 1.0) match those of id
    // 18. Its duty is 75 against id 18's 1.
    options.values[FmodOptions.effectConstants.DSP_TREMOLO_PHASE] = 0.66f
    options.values[FmodOptions.effectConstants.DSP_TREMOLO_SHAPE] = 0.66f
    options.values[FmodOptions.effectConstants.DSP_TREMOLO_SQUARE] = 0.72f
    options.values[FmodOptions.effectConstants.DSP_TREMOLO_SPREAD] = 1.0f
    options.values[FmodOptions.effectConstants.DSP_TREMOLO_DUTY] = 75.0f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 0.85f
    options.values[FmodOptions.effectConstants.VOLUMEPROP] = 1.25f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.localVoiceName =
        ApplicationEx.getInstance().getString(R.string.magic_voice_title_joker)
    item.id = 20
    item.item_icon_res_id = R.drawable.ico_joker
    item.item_content_res_id = R.string.joker_tex
    item.item_bg_res_id = R.drawable.circle_2fda7d
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_ECHO] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_FLANGE] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_ECHO_DELAY] = 30.0f
    options.values[FmodOptions.effectConstants.DSP_ECHO_FEEDBACK] = 60.0f
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 0.9f
    options.values[FmodOptions.effectConstants.FLANGE_RATE] = 2.0f
    options.values[FmodOptions.effectConstants.REVERB] = FmodOptions.effectConstants.PADDEDCELL
    options.values[FmodOptions.effectConstants.FREQUENCY] = 1.05f
    options.values[FmodOptions.effectConstants.VOLUMEPROP] = 1.35f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.localVoiceName =
        ApplicationEx.getInstance().getString(R.string.zombie)
    item.item_content_res_id = R.string.zombie_tex
    item.id = 22
    item.item_icon_res_id = R.drawable.ico_walkingdead
    item.item_bg_res_id = R.drawable.circle_5a7bef
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 0.75f
    options.values[FmodOptions.effectConstants.REVERB] = FmodOptions.effectConstants.UNDERWATER
    // Id 22 switches on only pitch shift yet still writes a reverb preset and FREQUENCY 0.4, the
    // lowest FREQUENCY of any entry. In every entry, REVERB and FREQUENCY are written without a
    // matching keys slot.
    options.values[FmodOptions.effectConstants.FREQUENCY] = 0.4f
    options.values[FmodOptions.effectConstants.VOLUMEPROP] = 1.1f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 2
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_toneup)
    item.item_content_res_id = R.string.toneup_tex
    item.item_icon_res_id = R.drawable.ico_toneup
    item.item_bg_res_id = R.drawable.circle_3693ff
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    // Id 2 sets no keys at all. It writes only VOLUMEPROP 10.0, far above every other volume here
    // (the next largest is 1.5), and FREQUENCY 1.0.
    options.values[FmodOptions.effectConstants.VOLUMEPROP] = 10.0f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 1.0f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 3
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_robot)
    item.item_icon_res_id = R.drawable.ico_transfprmer
    item.item_bg_res_id = R.drawable.circle_3693ff
    item.item_content_res_id = R.string.transfromer_tex
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_ECHO] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_FLANGE] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_ECHO_DELAY] = 30.0f
    options.values[FmodOptions.effectConstants.DSP_ECHO_FEEDBACK] = 85.0f
    options.values[FmodOptions.effectConstants.DSP_ECHO_DRYLEVEL] = 5.0f
    // Id 3 has the highest echo feedback, 85. Ids 1, 19 and 20 use 50 to 60 and id 17 uses 30. It
    // is also one of only two entries that write a dry level.
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 0.58f
    options.values[FmodOptions.effectConstants.FLANGE_DEPTH] = 0.75f
    options.values[FmodOptions.effectConstants.FLANGE_RATE] = 0.1f
    options.values[FmodOptions.effectConstants.FLANGE_MIX] = 0.1f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 0.95f
    options.values[FmodOptions.effectConstants.VOLUMEPROP] = 1.2f
    options.values[FmodOptions.effectConstants.REVERB] = FmodOptions.effectConstants.STONEROOM
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 4
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_slow)
    item.item_icon_res_id = R.drawable.ico_slow
    item.item_bg_res_id = R.drawable.circle_b8e986
    item.item_content_res_id = R.string.slow_tex
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    // Pitch and FREQUENCY move in opposite directions in the slow and fast entries. Id 4 uses
    // pitch 2.0 with FREQUENCY 0.5, and id 8 uses pitch 0.5 with FREQUENCY 2.0. In both, pitch
    // times FREQUENCY is 1.0.
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 2.0f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 0.5f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 5
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_funny)
    item.item_icon_res_id = R.drawable.ico_minions
    item.item_content_res_id = R.string.minions_tex
    item.item_bg_res_id = R.drawable.circle_fc6748
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 1.55f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 1.25f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 6
    item.localVoiceName =
        ApplicationEx.getInstance().getResources()
            .getString(R.string.magic_voice_title_woman_to_man)
    item.item_icon_res_id = R.drawable.ico_man
    item.item_bg_res_id = R.drawable.circle_f5a623
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_THREE_EQ] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 0.6f
    options.values[FmodOptions.effectConstants.VOLUMEPROP] = 1.5f
    // Ids 6 and 7 mirror each other. Id 6 has pitch 0.6, high -8 and low +5. Id 7 has pitch 1.4,
    // high +5 and low -5.
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_HIGHGAIN] = -8.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_MIDGAIN] = 0.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_LOWGAIN] = 5.0f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 1.05f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 7
    item.localVoiceName =
        ApplicationEx.getInstance().getResources()
            .getString(R.string.magic_voice_title_man_to_woman)
    item.item_icon_res_id = R.drawable.ico_woman
    item.item_bg_res_id = R.drawable.circle_ff689a
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_THREE_EQ] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 1.4f
    options.values[FmodOptions.effectConstants.VOLUMEPROP] = 1.1f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_HIGHGAIN] = 5.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_MIDGAIN] = -5.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_LOWGAIN] = -5.0f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 1.0f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 8
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_fast)
    item.item_icon_res_id = R.drawable.ico_fast
    item.item_bg_res_id = R.drawable.circle_f8e71c
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 0.5f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 2.0f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 9
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_echo)
    item.item_icon_res_id = R.drawable.ico_echo
    item.item_bg_res_id = R.drawable.circle_0cda6b
    // Ids 9, 10 and 15 write nothing into fmodOptions. Their only effect setting is the m_param
    // string "5", "6" or "10".
    item.m_param = "5"
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 10
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_chorus)
    item.item_icon_res_id = R.drawable.ico_chorus
    item.item_bg_res_id = R.drawable.circle_ff689a
    item.m_param = "6"
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 11
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_windy)
    item.item_icon_res_id = R.drawable.ico_windy
    item.item_bg_res_id = R.drawable.circle_96d556
    item.m_param = java.lang.String.valueOf(-2)
    options = item.fmodOptions
    options.bgm = "file:///android_asset/wind_02.mp3"
    options.bgmvolume = 0.3f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 12
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_rain)
    item.item_icon_res_id = R.drawable.ico_rain
    item.item_bg_res_id = R.drawable.circle_14d2b8
    item.m_param = java.lang.String.valueOf(-2)
    options = item.fmodOptions
    options.bgm = "file:///android_asset/rain_01.mp3"
    options.bgmvolume = 0.1f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 13
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_seaside)
    item.item_icon_res_id = R.drawable.ico_sea
    item.item_bg_res_id = R.drawable.circle_3693ff
    item.m_param = java.lang.String.valueOf(-2)
    options = item.fmodOptions
    options.bgm = "file:///android_asset/sea_01.mp3"
    options.bgmvolume = 0.3f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 14
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_market)
    item.item_icon_res_id = R.drawable.ico_market
    item.item_bg_res_id = R.drawable.circle_ff7b14
    item.m_param = java.lang.String.valueOf(-2)
    options = item.fmodOptions
    options.bgm = "file:///android_asset/market_01.mp3"
    options.bgmvolume = 0.2f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 15
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_alien)
    item.item_icon_res_id = R.drawable.ico_allen
    item.item_bg_res_id = R.drawable.circle_96d556
    item.m_param = "10"
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 16
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_whisper)
    item.item_icon_res_id = R.drawable.ico_whiper
    item.item_bg_res_id = R.drawable.circle_ff5c5c
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_THREE_EQ] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_HIGHGAIN] = -45.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_MIDGAIN] = -15.0f
    options.values[FmodOptions.effectConstants.DSP_THREE_EQ_LOWGAIN] = 5.0f
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 1.11f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 0.9f
    options.values[FmodOptions.effectConstants.REVERB] = FmodOptions.effectConstants.CARPETTEDHALLWAY
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 17
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_cave)
    item.item_icon_res_id = R.drawable.ico_cave
    item.item_bg_res_id = R.drawable.circle_5a7bef
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_ECHO] = FmodOptions.effectConstants.DSP_EFFECT_ON
    // Echo delay 800 is far above the 10 to 30 used by ids 1, 19, 20 and 3, and the dry level is
    // -50 against id 3's 5. Pitch shift is switched on but no pitch value is written, so the pitch
    // stays as fmodOptions already holds it.
    options.values[FmodOptions.effectConstants.DSP_ECHO_DELAY] = 800.0f
    options.values[FmodOptions.effectConstants.DSP_ECHO_FEEDBACK] = 30.0f
    options.values[FmodOptions.effectConstants.DSP_ECHO_DRYLEVEL] = -50.0f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 1.0f
    options.values[FmodOptions.effectConstants.REVERB] = FmodOptions.effectConstants.CAVE
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    item = VoiceEffectItem()
    item.isOnline = false
    item.id = 18
    item.localVoiceName =
        ApplicationEx.getInstance().getResources().getString(R.string.magic_voice_title_ghost)
    item.item_icon_res_id = R.drawable.ico_ghost
    item.item_bg_res_id = R.drawable.circle_9013fe
    item.m_param = java.lang.String.valueOf(-1)
    options = item.fmodOptions
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_TREMOLO] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_PITCHSHIFT] =
        FmodOptions.effectConstants.DSP_EFFECT_ON
    // Id 18 is the only entry that switches chorus on. It writes no chorus values, so those
    // parameters stay as fmodOptions already holds them.
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_CHORUS] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.keys[FmodOptions.effectConstants.FMOD_DSP_TYPE_FLANGE] = FmodOptions.effectConstants.DSP_EFFECT_ON
    options.values[FmodOptions.effectConstants.DSP_PITCHSHIFT_PITCH] = 1.5f
    options.values[FmodOptions.effectConstants.DSP_TREMOLO_SKEW] = 1.0f
    options.values[FmodOptions.effectConstants.DSP_TREMOLO_DEPTH] = 1.0f
    // TREMOLO_FREQUENCY 20, skew 1.0 and depth 1.0 are written only for id 18. Id 23 also uses
    // tremolo but leaves these three untouched.
    options.values[FmodOptions.effectConstants.TREMOLO_FREQUENCY] = 20.0f
    options.values[FmodOptions.effectConstants.DSP_TREMOLO_DUTY] = 1.0f
    options.values[FmodOptions.effectConstants.DSP_TREMOLO_PHASE] = 0.66f
    options.values[FmodOptions.effectConstants.DSP_TREMOLO_SHAPE] = 0.66f
    options.values[FmodOptions.effectConstants.DSP_TREMOLO_SQUARE] = 0.72f
    options.values[FmodOptions.effectConstants.DSP_TREMOLO_SPREAD] = 1.0f
    options.values[FmodOptions.effectConstants.FLANGE_RATE] = 0.2f
    options.values[FmodOptions.effectConstants.FLANGE_DEPTH] = 1.0f
    options.values[FmodOptions.effectConstants.FREQUENCY] = 0.5f
    options.values[FmodOptions.effectConstants.REVERB] = FmodOptions.effectConstants.HANGAR
    options.values[FmodOptions.effectConstants.VOLUMEPROP] = 0.8f
    if (isFmod) {
        this.magicInfosFmod.add(item)
    } else {
        this.magicInfosDefault.add(item)
    }

    // Returns the live cached ArrayList typed as List, so the next call for the same mode hands
    // back these same objects. If any step above throws, the items added so far stay in the list.
    // A later call then sees a non-empty list and returns it as cached.
    return if (isFmod) this.magicInfosFmod else this.magicInfosDefault
}
    /**
     * Maps 1 to CHANNEL_IN_MONO and 2 to CHANNEL_IN_STEREO. Any other count, such as 0 or 6, falls
     * back to mono instead of failing. Both results are input (recording) channel masks.
     */
    fun getChannelConfig(channelCount: Int): Int {
        var channelConfig = AudioFormat.CHANNEL_IN_MONO
        when (channelCount) {
            1 -> channelConfig = AudioFormat.CHANNEL_IN_MONO
            2 -> channelConfig = AudioFormat.CHANNEL_IN_STEREO
        }
        return channelConfig
    }

    /**
     * Maps 0 to ENCODING_PCM_16BIT and 1 to ENCODING_PCM_8BIT. Every other value, negatives
     * included, gets 16-bit; for example, getPcmType(2) returns ENCODING_PCM_16BIT.
     */
    fun getPcmType(pcm_type: Int): Int {
        var ansPCMType = AudioFormat.ENCODING_PCM_16BIT
        when (pcm_type) {
            0 -> ansPCMType = AudioFormat.ENCODING_PCM_16BIT
            1 -> ansPCMType = AudioFormat.ENCODING_PCM_8BIT
        }
        return ansPCMType
    }

    /**
     * Fixed table from effect id to icon drawable for ids 0 through 23, built once when the object
     * initializes. mapOf returns a read-only map that keeps insertion order.
     */
    private val magicVoiceIds: Map<Int, Int> =
        mapOf(
            0 to R.drawable.icon_magic_voice_normal,
            1 to R.drawable.ico_vader,
            2 to R.drawable.ico_toneup,
            3 to R.drawable.ico_transfprmer,
            4 to R.drawable.ico_slow,
            5 to R.drawable.ico_minions,
            6 to R.drawable.ico_man,
            7 to R.drawable.ico_woman,
            8 to R.drawable.ico_fast,
            9 to R.drawable.ico_echo,
            10 to R.drawable.ico_chorus,
            11 to R.drawable.ico_windy,
            12 to R.drawable.ico_rain,
            13 to R.drawable.ico_sea,
            14 to R.drawable.ico_market,
            15 to R.drawable.ico_allen,
            16 to R.drawable.ico_whiper,
            17 to R.drawable.ico_cave,
            18 to R.drawable.ico_ghost,
            19 to R.drawable.ico_ironman,
            20 to R.drawable.ico_joker,
            21 to R.drawable.ico_hulk,
            22 to R.drawable.ico_walkingdead,
            23 to R.drawable.ico_thanos
        )

    /**
     * Filled only by getSoundyInfos and empty until its first call. Although declared after the
     * methods, it is initialized with the object, before any method can run.
     */
    private val soundyInfos = ArrayList<SoundyInfo>()
    /**
     * Cache for getFmodMagicInfo(true), holding the edit entry first.
     */
    private val magicInfosFmod = ArrayList<VoiceEffectItem>()
    /**
     * Cache for getFmodMagicInfo(false). It has the same entries as the FMOD list minus the edit
     * entry, but as separate objects, so isPlay or option changes in one list do not show in the
     * other.
     */
    private val magicInfosDefault = ArrayList<VoiceEffectItem>()
}
