/*
 * Builds a Material Snackbar whose shown and dismissed events call the given lambdas, which
 * default to doing nothing.
 */
package unnamed

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {
    fun makeSnackbar(view: View,
                     @StringRes text: Int,
                     length: Int,
                     onDismissed: () -> Unit = {},
                     onShown: () -> Unit = {}): Snackbar {
        // LENGTH_LONG is only the initial value. The duration is replaced by length right after,
        // which may be a Snackbar LENGTH_ constant or a time in milliseconds.
        return Snackbar.make(view, text, Snackbar.LENGTH_LONG).also {
            it.addCallback(SnackbarCallback(onShown, onDismissed))
            it.duration = length
        }
    }

    /**
     * Each override calls super first and then its lambda, once per show and once per dismiss,
     * whatever the dismiss event.
     */
    class SnackbarCallback(private val onShown: () -> Unit,
                           private val onDismiss: () -> Unit): Snackbar.Callback(){
        override fun onShown(sb: Snackbar?) {
            super.onShown(sb)
            onShown.invoke()
        }

        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            super.onDismissed(transientBottomBar, event)
            onDismiss.invoke()
        }
    }
}
