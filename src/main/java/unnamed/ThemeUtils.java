package unnamed;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtils {

    public static int getThemePrimaryColor(Context c) {
        TypedValue value = new TypedValue();
        // If the theme lacks colorPrimary, the call's result is ignored and 0 is returned.
        c.getTheme().resolveAttribute(ThemeResources.AttrResources.colorPrimary, value, true);
        return value.data;
    }
}
