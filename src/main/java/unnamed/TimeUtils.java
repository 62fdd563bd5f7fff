package unnamed;

import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * ms as minutes:seconds:tenths, e.g. 65400 gives "01:05:4".
     */
    public static String stringForTime(long ms) {
        // Minutes do not wrap at 60, e.g. 3600000 gives "60:00:0". Tenths are truncated, so 65499
        // gives "01:05:4".
        return String.format(Locale.US, "%02d:%02d:%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
    }

    /**
     * ms as minutes:seconds, e.g. 65400 gives "01:05".
     */
    public static String stringForSec(long ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    public static String formatDate(long time, String pattern, Locale locale) {
        // A new SimpleDateFormat each call, since one instance is not safe to share across
        // threads.
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }

    /**
     * Reports a recording's length, in whole seconds, to analytics.
     */
    public static void statistic(long recordMs) {
        // Each whole-second length is its own event name, e.g. 65400 gives "record_time_65s".
        FlurryAgent.logEvent("record_time_" + recordMs / 1000 + "s");
    }
}
