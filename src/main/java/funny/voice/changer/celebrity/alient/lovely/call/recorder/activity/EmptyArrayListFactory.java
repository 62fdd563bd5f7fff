/*
 * Supplies a new empty VoiceEffectItem list on each call as a Kotlin zero-argument function;
 * MagicSelectActivity hands its one shared instance to LazyKt.lazy, so the list is built on first
 * read.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import unnamed.VoiceEffectItem;

final class EmptyArrayListFactory extends Lambda<ArrayList<VoiceEffectItem>> implements Function0<ArrayList<VoiceEffectItem>> {
    public static final EmptyArrayListFactory listFactory = new EmptyArrayListFactory();

    @Override
    public final ArrayList<VoiceEffectItem> invoke() {
        // 返回一个空的ArrayList<VoiceEffectItem>
        return new ArrayList<>();
    }

    EmptyArrayListFactory() {
        super(0); // 这里调用父类构造器
    }
}
