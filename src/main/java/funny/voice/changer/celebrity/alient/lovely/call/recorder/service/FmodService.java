/*
 * A service that owns the FMOD native lifecycle. onStartCommand initialises FMOD with the service
 * context. onDestroy releases the audio player and then closes FMOD. The player is built by
 * AudioPlayerFactory the first time getAudioPlayer is called. Binding returns a LocalBinder, which
 * has no members.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import org.fmod.FMOD;

import unnamed.FmodAudioPlayer;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class FmodService extends Service {
  
  /**
   * Kotlin's lazy defaults to synchronized initialisation, so the player is created at most once
   * per service instance.
   */
  private final Lazy audioPlayerLazy = LazyKt.lazy(AudioPlayerFactory.INSTANCE);

  static final KProperty[] properties = { Reflection.property1(new PropertyReference1Impl(
          Reflection.getOrCreateKotlinClass(FmodService.class), "audioPlayer",
          "getAudioPlayer()Lfunny/voice/changer/celebrity/alient/lovely/call/recorder/audio/FmodAudioPlayer;")) };

  @Override
  public void onCreate() {
    Log.d(this.getClass().getName(), "onCreate");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Throws if the intent is null.
    Intrinsics.checkParameterIsNotNull(intent, "intent");
    // Runs on every startService call, not only the first.
    FMOD.init(this);
    Log.d(this.getClass().getName(), "onStartCommand:");
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    Intrinsics.checkParameterIsNotNull(intent, "intent");
    return new FmodService.LocalBinder();
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Intrinsics.checkParameterIsNotNull(intent, "intent");
    Log.d(this.getClass().getName(), "onUnbind");
    return super.onUnbind(intent);
  }

  @Override
  public void onDestroy() {
    // If nothing used the player earlier, getAudioPlayer creates it here just to release it. The
    // player is released before FMOD.close.
    this.getAudioPlayer().allrelease();
    FMOD.close();
    Log.d(this.getClass().getName(), "onDestroy");
  }

    
  private final FmodAudioPlayer getAudioPlayer() {
    Lazy lazy = this.audioPlayerLazy;
    KProperty property = properties[0];
            return (FmodAudioPlayer)lazy.getValue();
  }

  public final class LocalBinder extends Binder {
  }
}
