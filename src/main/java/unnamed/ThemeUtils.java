/*
 * Looks up colorPrimary in the context's current theme, following references, and returns the
 * resolved value as a color.
 */
package unnamed;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtils {

    public static int getThemePrimaryColor(Context c) {
        TypedValue value = new TypedValue();
        c.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        // If the theme lacks the attribute, resolveAttribute leaves the value untouched, so this
        // returns 0.
        return value.data;
    }
}
