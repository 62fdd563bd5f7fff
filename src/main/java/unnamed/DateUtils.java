package unnamed;

import java.util.Calendar;

public class DateUtils {

    public static int getTodayDayInYear() {
        // 1 to 365, or 366 in a leap year, in the default time zone.
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when time falls on today's date.
     */
    public static boolean isSendToday(long time) {
        return CommonUtils.isToday(time);
    }
}
