/*
 * Supplies the empty ArrayList behind SavedVideoFragment's lazy info list; invoke() builds a new
 * list on each call and each fragment's lazy calls it once, so fragments never share a list.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.fragment;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.SavedVideoInfo;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SavedVideoListFactory extends Lambda<ArrayList<SavedVideoInfo>> implements Function0<ArrayList<SavedVideoInfo>> {
    public static final SavedVideoListFactory INSTANCE = new SavedVideoListFactory();

    SavedVideoListFactory() {
        super(0);
    }

    @Override
    public final ArrayList<SavedVideoInfo> invoke() {
        return new ArrayList();
    }
}
