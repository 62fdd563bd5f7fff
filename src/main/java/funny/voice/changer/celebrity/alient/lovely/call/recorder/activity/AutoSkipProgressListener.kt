/*
 * Feeds each int value of a ValueAnimator into the progress of the given CircleProgressBar, so the
 * bar fills as the animation runs.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.activity

import android.animation.ValueAnimator

import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.CircleProgressBar

class AutoSkipProgressListener (private val pb: CircleProgressBar) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val progress = animation.animatedValue as Int
        pb.progress = progress
    }

}
