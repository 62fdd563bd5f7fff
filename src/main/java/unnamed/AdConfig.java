/*
 * Resolves ad settings from stored preferences: ad unit ids per numbered slot for AdMob and
 * Facebook, the AdMob kind for a slot, country and on/off gates, timing values, external-popup
 * parameters and the privacy and feedback URLs. Most values come from the global ad preference,
 * where several entries hold JSON objects keyed by slot. Those are parsed again on every call, so
 * nothing is cached. getAdmobType and getAdmob_id check the same sources in the same order (stored
 * banner id, stored native id, built-in default), so the kind and id they give for a slot agree.
 * The JSON-reading lookups catch exceptions and return an empty string or a default-filled result.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;

import java.util.HashSet;

import org.json.JSONObject;

public class AdConfig {
	/**
	 * @return 0无效，1：banner，2：Native
	 */
	public static int getAdmobType(int position) {
		String banner_id = getAdmob_banner_id(position);
		String native_id = getAdmob_native_id(position);
		String default_id = getAdmob_default_id(position);
		
		// Priority is banner, then native, then the built-in default, and a non-empty default id
		// takes its kind from getDefaultAdmobType. Example: for slot 1 with no native_admob_id
		// preference, both stored lookups give "", but slot 1's default id is non-empty, so
		// getDefaultAdmobType(1) returns 2. If that preference exists but lacks ad_id_1, the
		// native lookup substitutes its built-in id and the result is still 2.
		int ret = 0;
		if (!TextUtils.isEmpty(banner_id)) {
			ret = 1;
		} else if (!TextUtils.isEmpty(native_id)) {
			ret = 2;
		} else if (!TextUtils.isEmpty(default_id)) {
			ret = getDefaultAdmobType(position);
		}
		
		return ret;
	}
	
	/**
	 * Uses the same priority as getAdmobType, so the id matches the kind reported there; when all
	 * three sources are empty it returns "", which getAdmobType reports as 0.
	 */
	public static String getAdmob_id(int position) {
		String banner_id = getAdmob_banner_id(position);
		String native_id = getAdmob_native_id(position);
		String default_id = getAdmob_default_id(position);
		
		String ret = "";
		if (!TextUtils.isEmpty(banner_id)) {
			ret = banner_id;
		} else if (!TextUtils.isEmpty(native_id)) {
			ret = native_id;
		} else if (!TextUtils.isEmpty(default_id)) {
			ret = default_id;
		}
		return ret;
	}
	
	/**
	 * Reads the JSON object stored under normal_admob_id and takes key ad_id_N for slots 1 to 15.
	 * A missing preference, a slot outside that range or a missing key (optString gives "") all
	 * yield "", and malformed JSON is caught and also yields "".
	 */
	public static String getAdmob_banner_id(int position) {
		String ad_id = "";
		SharedPreferences pref = ApplicationEx.getInstance().getGlobalADPreference();
		try {
			String normal_ad_id = pref.getString("normal_admob_id", null);
			if (TextUtils.isEmpty(normal_ad_id))
				return ad_id;
			
			JSONObject normal_ad_id_json = new JSONObject(normal_ad_id);
			switch (position) {
			case 1:
				ad_id = normal_ad_id_json.optString("ad_id_1");
				break;
			case 2:
				ad_id = normal_ad_id_json.optString("ad_id_2");
				break;
			case 3:
				ad_id = normal_ad_id_json.optString("ad_id_3");
				break;
			case 4:
				ad_id = normal_ad_id_json.optString("ad_id_4");
				break;
			case 5:
				ad_id = normal_ad_id_json.optString("ad_id_5");
				break;
			case 6:
				ad_id = normal_ad_id_json.optString("ad_id_6");
				break;
			case 7:
				ad_id = normal_ad_id_json.optString("ad_id_7");
				break;
			case 8:
				ad_id = normal_ad_id_json.optString("ad_id_8");
				break;
			case 9:
				ad_id = normal_ad_id_json.optString("ad_id_9");
				break;
			case 10:
				ad_id = normal_ad_id_json.optString("ad_id_10");
				break;
			case 11:
				ad_id = normal_ad_id_json.optString("ad_id_11");
				break;
			case 12:
				ad_id = normal_ad_id_json.optString("ad_id_12");
				break;
			case 13:
				ad_id = normal_ad_id_json.optString("ad_id_13");
				break;
			case 14:
				ad_id = normal_ad_id_json.optString("ad_id_14");
				break;
			case 15:
				ad_id = normal_ad_id_json.optString("ad_id_15");
				break;
			default:
				break;
			}
			LogUtils.d("native_id", "getAdmob_native_id ad_id: " + ad_id);
		} catch(Exception e) {
			LogUtils.e("native_id", " getAdmob_native_id exception: " + e.getMessage());
		}
		return ad_id;
	
	}
	
	/**
	 * Same lookup against native_admob_id, covering slots 1 to 16. Only slot 1 substitutes a
	 * built-in id when its key is missing or empty, and only once the preference itself exists;
	 * when native_admob_id is absent, the early return gives "" for every slot.
	 */
	public static String getAdmob_native_id(int position) {
		String ad_id = "";
		SharedPreferences pref = ApplicationEx.getInstance().getGlobalADPreference();
		try {
			String normal_ad_id = pref.getString("native_admob_id", null);
			if (TextUtils.isEmpty(normal_ad_id))
				return ad_id;
			
			JSONObject normal_ad_id_json = new JSONObject(normal_ad_id);
			switch (position) {
			case 1:
				ad_id = normal_ad_id_json.optString("ad_id_1");
				if (TextUtils.isEmpty(ad_id))
					ad_id = "ca-app-pub-0000000000000000/0000000000";
				break;
			case 2:
				ad_id = normal_ad_id_json.optString("ad_id_2");
				break;
			case 3:
				ad_id = normal_ad_id_json.optString("ad_id_3");
				break;
			case 4:
				ad_id = normal_ad_id_json.optString("ad_id_4");
				break;
			case 5:
				ad_id = normal_ad_id_json.optString("ad_id_5");
				break;
			case 6:
				ad_id = normal_ad_id_json.optString("ad_id_6");
				break;
			case 7:
				ad_id = normal_ad_id_json.optString("ad_id_7");
				break;
			case 8:
				ad_id = normal_ad_id_json.optString("ad_id_8");
				break;
			case 9:
				ad_id = normal_ad_id_json.optString("ad_id_9");
				if (TextUtils.isEmpty(ad_id))
					ad_id = "";
				break;
			case 10:
				ad_id = normal_ad_id_json.optString("ad_id_10");
				break;
			case 11:
				ad_id = normal_ad_id_json.optString("ad_id_11");
				break;
			case 12:
				ad_id = normal_ad_id_json.optString("ad_id_12");
				break;
			case 13:
				ad_id = normal_ad_id_json.optString("ad_id_13");
				break;
			case 14:
				ad_id = normal_ad_id_json.optString("ad_id_14");
				break;
			case 15:
				ad_id = normal_ad_id_json.optString("ad_id_15");
				break;
			case 16:
				ad_id = normal_ad_id_json.optString("ad_id_16");
				break;
			default:
				break;
			}
			LogUtils.d("native_id", "getAdmob_native_id ad_id: " + ad_id);
		} catch(Exception e) {
			LogUtils.e("native_id", " getAdmob_native_id exception: " + e.getMessage());
		}
		return ad_id;
	}
	
	/**
	 * Built-in ids that need no stored configuration. Only slot 1 has a non-empty id; every other
	 * slot, including 14 and anything outside 1 to 15, returns "". As a result, getAdmobType
	 * reaches getDefaultAdmobType only for slot 1.
	 */
	public static String getAdmob_default_id(int position) {
		String ad_id = "";
		try {
			switch (position) {
			case 1:
				ad_id = "ca-app-pub-0000000000000000/0000000000";
				break;
			case 2:
				ad_id = "";
				break;
			case 3:
				ad_id = "";
				break;
			case 4:
				ad_id = "";
				break;
			case 5:
				ad_id = "";
				break;
			case 6:
				ad_id = "";
				break;
			case 7:
				ad_id = "";
				break;
			case 8:
				ad_id = "";
				break;
			case 9:
				ad_id = "";
				break;
			case 10:
				ad_id = "";
				break;
			case 11:
				ad_id = "";
				break;
			case 12:
				ad_id = "";
				break;
			case 13:
				ad_id = "";
				break;
			case 15:
				ad_id = "";
			default:
				break;
			}
			LogUtils.d("banner_id", "getAdmob_banner_id ad_id: " + ad_id);
		} catch(Exception e) {
			LogUtils.e("banner_id", " getAdmob_banner_id exception: " + e.getMessage());
		}
		return ad_id;
	}
	
	/**
	 * Facebook ids come from the JSON under normal_facebook_id and are keyed by placement name
	 * rather than number; positions 100 to 103 and 106 to 110 are mapped, and any other position
	 * returns "".
	 */
	public static String getFacebook_id(int position) {
		String ad_id = "";
		SharedPreferences pref = ApplicationEx.getInstance().getGlobalADPreference();
		try {
			String normal_facebook_id = pref.getString("normal_facebook_id", null);
			if (TextUtils.isEmpty(normal_facebook_id))
				return ad_id;
			
			JSONObject normal_ad_id_json = new JSONObject(normal_facebook_id);
			switch (position) {
			case 100:
				ad_id = normal_ad_id_json.optString("fb_id_splash");
				break;
			case 101:
				ad_id = normal_ad_id_json.optString("fb_id_result");
				break;
			case 102:
				ad_id = normal_ad_id_json.optString("fb_id_main");
				break;
			case 103:
				ad_id = normal_ad_id_json.optString("fb_id_voicechange");
				break;
			case 106:
				ad_id = normal_ad_id_json.optString("fb_id_home");
				break;
			case 107:
				ad_id = normal_ad_id_json.optString("fb_id_in_audio_record");
				break;
			case 108:
				ad_id = normal_ad_id_json.optString("fb_id_audio_record");
				break;
			case 109:
				ad_id = normal_ad_id_json.optString("fb_id_in_external");
				break;
			case 110:
				ad_id = normal_ad_id_json.optString("fb_id_swipe");
				break;
			}
			LogUtils.d("adv_id", "getFacebook_id: " + ad_id);
		} catch(Exception e) {
			LogUtils.e("adv_id", " getFacebook_id: " + e.getMessage());
		}
		return ad_id;
	}
	
	/**
	 * On only when the integer master switch is non-zero. A non-empty country setting then narrows
	 * it: true for the literal all_countries or when the app's defaultCountry is in the
	 * comma-separated list, false otherwise. An empty country setting leaves the switch result
	 * unchanged. Example: switch 1 and list "US,GB" give true for defaultCountry GB and false for
	 * FR.
	 */
	public static boolean isMopubAll() {

		boolean result = PreferenceStore.getInt("pref_mopub_master_switcher", 0) == 0 ? false
				: true;
		if (result) {
			String countries = PreferenceStore.getString(
					"pref_mopub_show_ads_countries", "");
			if (!TextUtils.isEmpty(countries)) {
				if (countries.equals("all_countries")
						|| getMopubCountries().contains(
								ApplicationEx.getInstance().defaultCountry)) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Splits the same country preference that isMopubAll has just tested; an empty preference
	 * yields an empty set.
	 */
	private static HashSet<String> getMopubCountries() {
		return splitCountries(PreferenceStore.getString(
				"pref_mopub_show_ads_countries", ""));
	}

	private static HashSet<String> splitCountries(String countries) {
		HashSet<String> result = new HashSet<String>();
		// A single entry with no comma, such as "US", yields {US}. "US, GB,,FR" yields {US, GB, FR}:
		// empty pieces are skipped and the rest are trimmed.
		if (!TextUtils.isEmpty(countries)) {
			String[] dd = countries.split(",");
			if (dd != null && dd.length > 0) {
				for (int k = 0; k < dd.length; k++) {
					if (TextUtils.isEmpty(dd[k])) {
						continue;
					}
					result.add(dd[k].trim());
				}
			}
		}

		return result;
	}
	
	/**
	 * True for every stored value except 1, including the default 0 when the key is missing.
	 */
	public static boolean isAutoGoMain() {
		return ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_is_auto_go_main", 0) != 1;
	}
	
	/**
	 * Milliseconds; 60*1000 gives one minute when nothing is stored.
	 */
	public static long getSplashRefreshTime() {
		return ApplicationEx.getInstance().getGlobalADPreference().getLong("pref_splash_ad_refresh_time", 60*1000);
	}
	
	public static boolean isShowRateOnLeft() {
		return ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_is_show_rate_on_left", 0) == 1;
	}
	

	public static boolean isExternalOn() {
		return ApplicationEx.getInstance().getGlobalADPreference().getBoolean("pref_ext_isCommercialValid", false);
	}
	
	public static boolean isSettingExternalOn() {
		return ApplicationEx.getInstance().getGlobalADPreference().getBoolean("pref_setting_ext_isCommercialValid", false);
	}
	
	/**
	 * Defaults to 30 when unset, as does getSettingExternalInterval.
	 */
	public static int getExternalInterval() {
		return ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_ext_show_interval", 30);
	}
	
	public static int getSettingExternalInterval() {
		return ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_setting_ext_show_interval", 30);
	}
	
	/**
	 * Builds an AdExternalParam from the JSON stored under ext_type in the setting-external
	 * preference. A missing or empty entry, or malformed JSON that the catch absorbs, returns the
	 * object as constructed. Absent keys give optBoolean false, optInt 0 and optString "".
	 */
	public static AdExternalParam getSettingExternalParam(String ext_type){
		String json = "";
		AdExternalParam externalParam = new AdExternalParam();
		json = ApplicationEx.getInstance()
		.getSettingExtPreference().getString(ext_type, "");
		LogUtils.d("cp_setting_external_param", "getSettingExternalParam ext_type: " + json);
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				externalParam.enable = obj.optBoolean("mEnable");
				externalParam.delayedDisplayRate = obj.optInt("mDelayedDisplayRate");
				externalParam.delayFirstTime = obj.optInt("mDelayTime");
				externalParam.intervalTime = obj.optInt("mSelfInterval");
				externalParam.maxShowTimes = obj.optInt("mPopupNumber");
				externalParam.delayedDisplayTime = obj.optInt("mDelayedDisplayTime");
				externalParam.restartDay = obj.optInt("mRestartDay");
				externalParam.fbId = obj.optString("fb_id");
				externalParam.fbPercentage = obj.optInt("fb_percent");
				externalParam.admobId = obj.optString("admob_id");
				externalParam.delayClose = obj.optInt("mDCT");
				externalParam.admobType = obj.optInt("admobType");
				externalParam.useMagOnDelayClose = obj.optInt("isUseMagOnDelayClose");
				LogUtils.d("cp_setting_external_param", "getExternalParam mRestartDay: " + externalParam.restartDay);
				LogUtils.d("cp_setting_external_param", "getExternalParam mEnable: " + externalParam.enable);
				LogUtils.d("cp_setting_external_param", "getExternalParam fb_id: " + externalParam.fbId);
				LogUtils.d("cp_setting_external_param", "getExternalParam fb_percent: " + externalParam.fbPercentage);
				LogUtils.d("cp_setting_external_param", "getExternalParam admob_id: " + externalParam.admobId);
			} catch (Exception e) {
				LogUtils.e("cp_setting_external_param", "getExternalParam ext_type exception: " + e.getMessage());
			}
		}
		return externalParam;
	}
	
	/**
	 * Same mapping as getSettingExternalParam, but read from the external preference. Note the
	 * renamed keys: mDelayTime fills delayFirstTime, mSelfInterval fills intervalTime,
	 * mPopupNumber fills maxShowTimes and mDCT fills delayClose.
	 */
	public static AdExternalParam getExternalParam(String ext_type){
		String json = "";
		AdExternalParam externalParam = new AdExternalParam();
		json = ApplicationEx.getInstance()
		.getExtPreference().getString(ext_type, "");
		LogUtils.d("cp_external_param", "getExternalParam ext_type: " + json);
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				externalParam.enable = obj.optBoolean("mEnable");
				externalParam.delayedDisplayRate = obj.optInt("mDelayedDisplayRate");
				externalParam.delayFirstTime = obj.optInt("mDelayTime");
				externalParam.intervalTime = obj.optInt("mSelfInterval");
				externalParam.maxShowTimes = obj.optInt("mPopupNumber");
				externalParam.delayedDisplayTime = obj.optInt("mDelayedDisplayTime");
				externalParam.restartDay = obj.optInt("mRestartDay");
				externalParam.fbId = obj.optString("fb_id");
				externalParam.fbPercentage = obj.optInt("fb_percent");
				externalParam.admobId = obj.optString("admob_id");
				externalParam.delayClose = obj.optInt("mDCT");
				externalParam.admobType = obj.optInt("admobType");
				externalParam.useMagOnDelayClose = obj.optInt("isUseMagOnDelayClose");
				LogUtils.d("cp_external_param", "getExternalParam mRestartDay: " + externalParam.restartDay);
				LogUtils.d("cp_external_param", "getExternalParam mEnable: " + externalParam.enable);
				LogUtils.d("cp_external_param", "getExternalParam fb_id: " + externalParam.fbId);
				LogUtils.d("cp_external_param", "getExternalParam fb_percent: " + externalParam.fbPercentage);
				LogUtils.d("cp_external_param", "getExternalParam admob_id: " + externalParam.admobId);
			} catch (Exception e) {
				LogUtils.e("cp_external_param", "getExternalParam ext_type exception: " + e.getMessage());
			}
		}
		return externalParam;
	}
	
	/**
	 * Each install flag is on only when the stored int is exactly 1.
	 */
	public static boolean isExtAppInstallOn() {
		return ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_ext_isAppInstallOn", 0) == 1;
	}
	
	public static boolean isExtAppUnInstallOn() {
		return ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_ext_isAppUnInstallOn", 0) == 1;
	}
	
	/**
	 * Reads nested JSON under multi_admob_id. The slot picks a reordered outer key (1 reads
	 * ad_id_4, 2 reads ad_id_1, 3 reads ad_id_2, 4 reads ad_id_5), and the lowercased bid picks
	 * the inner key. Unlike the optString lookups, getJSONObject and getString throw on a missing
	 * key, and the catch turns that, a null bid or bad JSON into "".
	 */
	public static String getMultiAdmobAdId(int position, String bid) {
		String ad_id = "";
		SharedPreferences pref = ApplicationEx.getInstance().getGlobalADPreference();
		try {
			String multi_admob_id = pref.getString("multi_admob_id", null);
			if (TextUtils.isEmpty(multi_admob_id))
				return ad_id;
			
			JSONObject multi_admob_id_json = new JSONObject(multi_admob_id);
			switch (position) {
			case 1:
				ad_id = multi_admob_id_json.getJSONObject("ad_id_4").getString(bid.toLowerCase());
				break;
			case 2:
				ad_id = multi_admob_id_json.getJSONObject("ad_id_1").getString(bid.toLowerCase());
				break;
			case 3:
				ad_id = multi_admob_id_json.getJSONObject("ad_id_2").getString(bid.toLowerCase());
				break;
			case 4:
				ad_id = multi_admob_id_json.getJSONObject("ad_id_5").getString(bid.toLowerCase());
				break;
			default:
				break;
			}
			LogUtils.d("multiAdmobAdId", "getMultiAdmobAdId nulti ad_id: " + ad_id);
		} catch(Exception e) {
			LogUtils.e("multiAdmobAdId", " getMultiAdmobAdId exception: " + e.getMessage());
		}
		return ad_id;
	}
	
	/**
	 * 获取AdmobApp id
	 * @return
	 */
	public static String getAdmobAppId() {
		String ad_id = null;
		try {
			SharedPreferences pref = ApplicationEx.getInstance().getGlobalADPreference();
			ad_id = pref.getString("pref_admob_app_id", null);
		} catch(Exception e) {
			LogUtils.e("getAdmobAppId", "getAdmobAppId exception: " + e.getMessage());
		}
		
		// The built-in app id applies when the preference is unset or empty, and also when reading
		// it threw, since ad_id then stays null.
		if (TextUtils.isEmpty(ad_id))
			ad_id = "ca-app-pub-0000000000000000~0000000000";
		return ad_id;
	}
	
	/**
	 * Only type 1 (privacy page) and type 3 (feedback endpoint) are handled, each falling back to
	 * a built-in URL when the preference is empty; any other type returns "".
	 */
	public static String getUrl(int type) {
		String url = "";
		SharedPreferences pref = ApplicationEx.getInstance().getGlobalADPreference();
		switch (type) {
		case 1:
			url = pref.getString("pref_url_privacy", null);
			if (TextUtils.isEmpty(url))
				url = "https://www.app-site.example/policy.html";
			break;
		case 3:
			url = pref.getString("pref_url_feedback", null);
			if (TextUtils.isEmpty(url))
				url = "https://config.app-site.example/api.jsp";
			break;
		}
		return url;
	}
	
	/**
	 * The stored value is in minutes and is converted to milliseconds, so the default 3 gives
	 * 3*60*1000 = 180000. The product is computed in int arithmetic and only then returned as
	 * long.
	 */
	public static long getShowFullScreenAdIntervalTime() {
		return ApplicationEx.getInstance().getGlobalADPreference().getInt("pref_full_screen_ad_interval_time", 3) * 60 * 1000;
	}
	
	/**
	 * The kind used when only a default id exists: slots 1, 2, 4 and 5 map to 2 (native), slots 8
	 * to 11 and 15 map to 1 (banner), and all others map to 0. Given the built-in defaults,
	 * getAdmobType reaches this method only for slot 1.
	 */
	public static int getDefaultAdmobType(int position) {
		int ret = 0;
		switch (position) {
		case 1:
			ret = 2;
			break;
		case 2:
			ret = 2;
			break;
		case 4:
			ret = 2;
			break;
		case 5:
			ret = 2;
			break;
		case 8:
			ret = 1;
			break;
		case 9:
			ret = 1;
			break;
		case 10:
			ret = 1;
			break;
		case 11:
			ret = 1;
			break;
		case 15:
			ret = 1;
			break;
		}
		return ret;
	}
}
