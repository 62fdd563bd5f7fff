/*
 * Supplies the empty ArrayList behind SavedVoiceFragment's lazy info list; invoke() builds a new
 * one per call and each fragment's lazy calls it once, so scanned entries stay per fragment.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SavedVoiceInfo;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SavedVoiceListFactory extends Lambda<ArrayList<SavedVoiceInfo>> implements Function0<ArrayList<SavedVoiceInfo>> {
    public static final SavedVoiceListFactory INSTANCE = new SavedVoiceListFactory();

    SavedVoiceListFactory() {
        super(0);
    }

    @Override
    public final ArrayList<SavedVoiceInfo> invoke() {
        return new ArrayList();
    }
}
