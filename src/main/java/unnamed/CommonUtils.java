/*
 * Static helpers: a same-day test for timestamps, dp and pixel conversion from display density
 * (taken from the application instance or from a given Context), an MD5 hex digest of a string,
 * and a string comparison in which null never matches. The methods are independent of each other.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CommonUtils {
	public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyy HH:mm", Locale.ENGLISH);
	public static boolean isToday(long time) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		// Only times less than a day before now reach the calendar check, along with any future
		// time, because diff is then negative. A time 23 hours ago that fell on yesterday fails
		// the check.
		if(diff < (1*24*60*60*1000)){
			Calendar today = Calendar.getInstance();
			Calendar when = Calendar.getInstance();
			when.setTimeInMillis(time);
			return today.get(Calendar.DAY_OF_YEAR) == when.get(Calendar.DAY_OF_YEAR);
		}
		return false;
	}

	public static int dpToPx(int dp) {
		float density = ApplicationEx.getInstance().getResources().getDisplayMetrics().density;
	    if (dp == 0) {
	        return 0;
	    }
	    // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 is 27.5, giving
	    // 28 px.
	    return (int) (dp * density + 0.5f);
	}

	public static int pxToDp(float px) {
		float density = ApplicationEx.getInstance().getResources().getDisplayMetrics().density;
	    if (px == 0) {
	        return 0;
	    }
	    // Same rounding the other way: 55 px at density 2.0 is 27.5, giving 28 dp.
	    return (int) (px / density + 0.5f);
	}
	public static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		if (dp == 0) {
			return 0;
		}
		return (int) (dp * density + 0.5f);
	}

	public static int pxToDp(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		if (px == 0) {
			return 0;
		}
		return (int) (px / density + 0.5f);
	}


    /**
	 * Get MD5 code of string
	 */
    public static String MD5Encode(String message) {
        MessageDigest mdInst = null;
        try {
            mdInst = MessageDigest.getInstance("MD5");
			// The text is encoded with the platform default charset before hashing.
			byte[] md = mdInst.digest(message.getBytes());
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < md.length; i++) {
				int val = ((int) md[i]) & 0xff;
				// Pads one-digit bytes so each byte yields two hex characters: byte 0x0a becomes
				// "0a", and byte -1 masks to 255, "ff".
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return null;
    }

	public static boolean equalsWithoutNull(String str1, String str2) {
		// Unlike TextUtils.equals alone, two nulls compare as unequal here.
		if(str1 == null || str2 == null) {
			return false;
		} else {
			return TextUtils.equals(str1, str2);
		}
	}
}
