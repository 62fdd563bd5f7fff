/*
 * Decides whether a numbered first placement (1, 2, 6 or 7) may show an AdMob ad, and which id and
 * kind it should use. Placements map onto AdConfig native slots (1 to 1, 2 to 4, 6 to 14, 7 to
 * 16), and the native id is preferred over the banner id, the reverse of AdConfig's order.
 * isShowFirstAdMob combines the placement's first-mode flag, the presence of an id and a show
 * history kept in PreferenceStore maps keyed by the placement number as a string.
 * saveFirstShowAdmobTime records show times that isShowFirstAdMob and isShowedFirst read back, so
 * it must be called after a show for later checks to see it.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;

import java.util.HashMap;

public class FirstAdmobHelper {
	/**
	 * @return 1:banner 2:native
	 */
	public static int getAdmobTypeForFirst(int position) {
		
		String native_admob_id = getNativeAdmobId(position);
		String banner_id = getBannerAdmobId(position);
		
		// Starts at 1, so a placement with neither id still reports banner; isShowFirstAdMob
		// excludes that case by checking the id first.
		int type = 1;
		if (!TextUtils.isEmpty(native_admob_id)) {
			type = 2;
		} else if (!TextUtils.isEmpty(banner_id)) {
			type = 1;
		}
		return type;
	}
	
	/**
	 * Native id first, banner id as fallback.
	 */
	public static String getAdmobIdForFirst(int position) {
		String native_admob_id = getNativeAdmobId(position);
		String banner_id = getBannerAdmobId(position);
		
		String id = "";
		if (!TextUtils.isEmpty(native_admob_id)) {
			id = native_admob_id;
		} else if (!TextUtils.isEmpty(banner_id)) {
			id = banner_id;
		}
		return id;
	}
	
	/**
	 * Only placements 2 and 6 have a banner fallback, read from AdConfig slots 4 and 14; every
	 * other placement gives "".
	 */
	private static String getBannerAdmobId(int position) {
		String banner_id = "";
		switch (position) {
		case 2:
			banner_id = AdConfig.getAdmob_banner_id(4);
			break;
		case 6:
			banner_id = AdConfig.getAdmob_banner_id(14);
			if (TextUtils.isEmpty(banner_id))
				banner_id = "";
			break;
		}
		return banner_id;
	}
	
	/**
	 * Placement 1 reads AdConfig native slot 1, which supplies a built-in id when native_admob_id
	 * exists but lacks ad_id_1. Placements 2, 6 and 7 read slots 4, 14 and 16.
	 */
	private static String getNativeAdmobId(int position) {
		String native_admob_id = "";
		switch (position) {
		 case 1:
			 native_admob_id = AdConfig.getAdmob_native_id(1);
			 break;
		case 2:
			native_admob_id = AdConfig.getAdmob_native_id(4);
			if (TextUtils.isEmpty(native_admob_id))
				native_admob_id = "";
			break;
		case 6:
			native_admob_id = AdConfig.getAdmob_native_id(14);
			if (TextUtils.isEmpty(native_admob_id))
				native_admob_id = "";
			break;
		case 7:
			native_admob_id = AdConfig.getAdmob_native_id(16);
			if (TextUtils.isEmpty(native_admob_id))
				native_admob_id = "";
			break;
		}
		return native_admob_id;
	}
	
	public static boolean isShowFirstAdMob(int position) {
		if (ApplicationEx.getInstance() == null)
			return false;
		if (!checkFirstMode(position))
			return false;
		
		String id = getAdmobIdForFirst(position);
		if (TextUtils.isEmpty(id))
			return false;
		
		// A placement never shown (saved time 0) always passes this step. Only placement 6 reads a
		// maximum from preferences; the others get 0, so once any other placement has a saved
		// time, count >= 0 holds and it is not shown again. Example: placement 6 with maximum 3
		// and a saved time shows at count 2 but not at count 3.
		boolean isShow = true;
		HashMap<String, Long> last_show_first_admob_map_data = PreferenceStore.getHashMapData("android_last_show_first_admob_time_map",
				Long.class);
		long last_show_ad_time = last_show_first_admob_map_data.get(String.valueOf(position)) == null ? 0
				: last_show_first_admob_map_data.get(String.valueOf(position));
		
		int currentFirstShowCount = getCurrentFirstShowCount(position);
		
		int full_max_count = getFullScreenMaxShowCount(position);
		// Hidden once shown before and the show count has reached the limit
		if (last_show_ad_time > 0 && currentFirstShowCount >= full_max_count) {
			isShow = false;
		} else {
			isShow = true;
		}
		return isShow;
	}

	private static int getFullScreenMaxShowCount(int position) {
		int count = 0;
		switch (position) {
		case 6:
			count = ApplicationEx.getInstance().getGlobalADPreference()
					.getInt("pref_audio_record_full_screen_ad_show_max_count", 0);
			break;
		}
		return count;
	}

	/**
	 * Reads the per-placement count map; a missing map or missing entry counts as 0.
	 */
	public static int getCurrentFirstShowCount(int position) {
		HashMap<String, Integer> pref = PreferenceStore.getHashMapData("android_show_first_admob_count_map",
				Integer.class);

		int count = 0;
		if (pref != null) {
			Integer tmp_count = pref.get("" + position);
			if (tmp_count != null) {
				count = tmp_count;
			}
		}
		return count;
	}
	
	/**
	 * Restricts first mode to placements 1, 2, 6 and 7, because isFirstMode on its own returns
	 * true for any other number.
	 */
	private static boolean checkFirstMode(int position) {
		boolean isFirst  = false;
		switch (position) {
		case 1:
			isFirst = isFirstMode(1);
			break;
		case 2:
			isFirst = isFirstMode(2);
			break;
		case 6:
			isFirst = isFirstMode(6);
			break;
		case 7:
			isFirst = isFirstMode(7);
			break;
		}
		return isFirst;
	}
	
	/**
	 * True once saveFirstShowAdmobTime has stored a positive time for the placement.
	 */
	public static boolean isShowedFirst(int position) { 
		HashMap<String, Long> last_show_first_admob_map_data = PreferenceStore.getHashMapData("android_last_show_first_admob_time_map",
				Long.class);
		long last_show_ad_time = last_show_first_admob_map_data.get(String.valueOf(position)) == null ? 0
				: last_show_first_admob_map_data.get(String.valueOf(position));
		if (last_show_ad_time > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Overwrites this placement's entry with the current time and writes the whole map back,
	 * keeping the entries of other placements.
	 */
	public static void saveFirstShowAdmobTime(int position) {
		HashMap<String, Long> last_show_first_admob_map_data = PreferenceStore.getHashMapData("android_last_show_first_admob_time_map",
				Long.class);
		
		if (last_show_first_admob_map_data == null) {
			last_show_first_admob_map_data = new HashMap<String, Long>();
		}
		
		last_show_first_admob_map_data.put(String.valueOf(position), System.currentTimeMillis());
		PreferenceStore.putHashMapData("android_last_show_first_admob_time_map", last_show_first_admob_map_data);
	}
	
	/**
	 * The stored flag is inverted: 1 turns first mode off, while 0, a missing key or an unlisted
	 * position leave it on.
	 */
	public static boolean isFirstMode(int position) {
		int nIsFirst = 0;
		SharedPreferences pref = ApplicationEx.getInstance()
				.getGlobalADPreference();
		switch (position) {
		case 1:
			nIsFirst = pref.getInt("pref_first_mode_splash", 0);
			if (nIsFirst == 1)
				return false;
			break;
		case 2:
			nIsFirst = pref.getInt("pref_first_mode_result", 0);
			if (nIsFirst == 1)
				return false;
			break;
		case 6:
			nIsFirst = pref.getInt("pref_first_mode_full_screen_audio_record", 0);
			if (nIsFirst == 1)
				return false;
			break;
		case 7:
			nIsFirst = pref.getInt("pref_first_mode_full_screen_external", 0);
			if (nIsFirst == 1)
				return false;
			break;
		}
		
		return true;
	}
}
