/*
 * Wraps an FmodAudioPlayer so activities can load a recorded voice, play it with effects, and save
 * it. onCreate runs FMOD.init and onDestroy releases the player before FMOD.close. initFmod sets a
 * shared flag from the result of loading the voice. Most playback calls are skipped, or return a
 * fallback, until that flag is true.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.os.Bundle
import android.util.Log
import org.fmod.FMOD
import unnamed.FmodAudioPlayer
import unnamed.MagicVoiceParam

abstract class BaseFmodActivity : BaseActivity() {
	/**
	 * Holds only the result of the latest initVoice call, so a failed call to initFmod after a
	 * successful one turns the guarded calls back into no-ops.
	 */
	private var initialized = false

	/**
	 * Lazy, so the player is created on first use, which can be isPause or a save call even before
	 * any voice is loaded.
	 */
	protected val audioPlayer: FmodAudioPlayer by lazy {
		FmodAudioPlayer()
	}

	protected fun isFmodInit() = initialized

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		FMOD.init(this)
		Log.d(javaClass.name, "onStartCommand:")
	}

	fun initFmod(realmAudioPath: String, listener: FmodAudioPlayer.PlayerListener) {
		initialized = audioPlayer.initVoice(realmAudioPath)
		if (initialized) {
			// The caller's listener is attached only when the voice loaded.
			audioPlayer.setFmodPlayerListener(object : FmodAudioPlayer.PlayerListener {

				override fun onStart() {
					listener.onStart()
				}

				override fun onPause() {
					listener.onPause()
				}

				override fun onStop() {
					listener.onStop()
				}

				override fun onPlaying(progress: Int, duration: Int) {
					listener.onPlaying(progress, duration)
				}

				// Stops the player first and calls the caller's onComplete from stop's callback,
				// so the listener sees a stopped player.
				override fun onComplete() {
					audioPlayer.stop {
						listener.onComplete()
					}
				}
			})
		}
	}

	fun initFmod(realmAudioPath: String) {
		initialized = audioPlayer.initVoice(realmAudioPath)
	}

	fun startPlay() {
		if (initialized) {
			audioPlayer.start()
		}
	}

	fun stopPlay(onComplete: () -> Unit = {}) {
		if (initialized) {
			audioPlayer.stop(onComplete)
		}
	}

	fun pausePlay() {
		if (initialized) {
			audioPlayer.pause()
		}
	}

	fun seekto(progress: Int) = if (initialized) {
		audioPlayer.seekto(progress)
	} else {
		false
	}

	fun isPlaying() = if (initialized) {
		audioPlayer.isPlaying()
	} else {
		false
	}

	fun isPause() = audioPlayer.isFmodAudioPause()

	fun isFmodBusy() = if (initialized) {
		audioPlayer.isFmodBusy()
	} else {
		false
	}

	fun getAudioDuration() = if (initialized) {
		audioPlayer.getAudioDuration()
	} else {
		// Falls back to 1 rather than 0 when no voice is loaded.
		1
	}

	fun playMagicVoice(currentEffectPosition: Int, magicVoiceParam: MagicVoiceParam?) {
		if (initialized) {
			audioPlayer.playMagicVoice(currentEffectPosition, magicVoiceParam)
		}
	}

	fun setCustom(custom1: Float, custom2: Float) {
		if (initialized) {
			audioPlayer.setCustom(custom1, custom2)
		}
	}

	fun saveFmodVoice(
		recordFilePath: String, saveName: String,
		magicVoiceParam: String,
		voiceParam: MagicVoiceParam?,
		onSaveSuccess: (String) -> Unit,
		onSaveFailed: () -> Unit
	) {
		audioPlayer.saveFmodVoice(recordFilePath, saveName, magicVoiceParam, voiceParam, onSaveSuccess, onSaveFailed)
	}

	fun saveFmodEffectVoice(
		recordFilePath: String,
		effectmFilePath: String,
		magicVoiceParam: String,
		voiceParam: MagicVoiceParam?,
		onSaveSuccess: (String) -> Unit,
		onSaveFailed: () -> Unit
	) {
		audioPlayer.saveFmodEffectVoice(recordFilePath, effectmFilePath, magicVoiceParam, voiceParam, onSaveSuccess, onSaveFailed)
	}

	override fun onDestroy() {
		// Releases the player only if a voice was loaded, always before FMOD.close.
		if (initialized) {
			audioPlayer.allrelease()
		}
		FMOD.close()
		super.onDestroy()
	}
}
