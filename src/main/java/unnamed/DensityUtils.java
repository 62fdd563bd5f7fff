/*
 * Converts dp to pixels using the application's densityDpi over the 160 baseline; the context is
 * captured at class load.
 */
package unnamed;

import android.content.Context;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;

public class DensityUtils {

    private static Context appContext = ApplicationEx.getInstance();

    public static int dp2px(float dpVal){
        return (int)(dpVal*(appContext.getResources().getDisplayMetrics().densityDpi/160f)+0.5f);
    }
}
