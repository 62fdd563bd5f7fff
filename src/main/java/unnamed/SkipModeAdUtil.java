/*
 * Keeps two ID lists in PreferenceStore for each of four integer ad types: an unused pool and a
 * used record. saveSkipModeAdId replaces a pool, and getAdmobId draws a random ID from it without
 * changing anything. removeUsedSkipModeAdId moves a drawn ID from the pool to the used record, and
 * isUsedAdId checks that record. Every method switches on the same type numbers and key pairs, and
 * an unknown type reads or writes nothing. Nothing here clears a used record, so IDs stay recorded
 * as used even after saveSkipModeAdId replaces the pool.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds no state of its own: every call reads the lists back from PreferenceStore, so results
 * reflect the last write by any caller.
 */
public class SkipModeAdUtil {

    /**
     * 保存跳过模式下未使用的广告ID列表
     *
     * @param skipModeAdType 广告类型：0为开屏广告，1为结果广告，2为录音全屏广告，3为外部全屏广告
     * @param skipAdsList    需要保存的广告ID列表
     */
    public static void saveSkipModeAdId(int skipModeAdType, List<String> skipAdsList) {
        // A null list is ignored and the stored pool kept. An empty list is stored as given and
        // empties the pool, after which getAdmobId returns null for that type.
        if (skipAdsList == null) {
            return;
        }

        // Saving touches only the unused pool; the matching used record is left as it was.
        switch (skipModeAdType) {
            case 0:
                PreferenceStore.putDataList("caller_pref_key_skip_mode_splash_unused_ad_id_list", skipAdsList);
                break;
            case 1:
                PreferenceStore.putDataList("caller_pref_key_skip_mode_result_unused_ad_id_list", skipAdsList);
                break;
            case 2:
                PreferenceStore.putDataList("caller_pref_key_skip_mode_audio_record_full_screen_unused_ad_id_list", skipAdsList);
                break;
            case 3:
                PreferenceStore.putDataList("caller_pref_key_skip_mode_external_full_screen_unused_ad_id_list", skipAdsList);
                break;
            default:
                break;
        }
    }

    /**
     * 从未使用的广告ID列表中移除指定ID,并存储在已使用的ID列表中
     */
    public static void removeUsedSkipModeAdId(int skipModeAdType, String useAdId) {
        List<String> currentUseIdAdsList = null;
        List<String> finalUseIdAdsList = null;

        // Each case works in the same order: read the pool, remove the ID and write the pool back,
        // then read the used record, append the ID and write it back. With no stored pool or an
        // empty useAdId nothing changes, and the ID is not recorded as used either.
        switch (skipModeAdType) {
            case 0:
                currentUseIdAdsList = PreferenceStore.getDataList(
                        "caller_pref_key_skip_mode_splash_unused_ad_id_list", String[].class);

                if (currentUseIdAdsList != null && !TextUtils.isEmpty(useAdId)) {
                    // List.remove(Object) drops only the first equal entry and its result is not
                    // checked, so an ID absent from the pool is still appended to the used record
                    // below.
                    currentUseIdAdsList.remove(useAdId);
                    PreferenceStore.putDataList("caller_pref_key_skip_mode_splash_unused_ad_id_list", currentUseIdAdsList);
                    LogUtils.d("SkipModeAdmobUtil", "removeUsedSkipModeAdId PREF_SKIP_MODE_SPLASH_UNUSED_AD_ID_LIST " +
                            "移除广告后 adCount:" + currentUseIdAdsList.size());

                    finalUseIdAdsList = PreferenceStore.getDataList(
                            "caller_pref_key_skip_mode_splash_used_ad_id_list", String[].class);
                    // The used record starts as a new list on first use. Calling again with the
                    // same ID appends it again, so the record can hold duplicates.
                    if (finalUseIdAdsList == null) {
                        finalUseIdAdsList = new ArrayList<>();
                    }
                    finalUseIdAdsList.add(useAdId);
                    PreferenceStore.putDataList("caller_pref_key_skip_mode_splash_used_ad_id_list", finalUseIdAdsList);

                }
                break;
            case 1:
                currentUseIdAdsList = PreferenceStore.getDataList(
                        "caller_pref_key_skip_mode_result_unused_ad_id_list", String[].class);

                // Same steps as the type 0 case, against the result keys.
                if (currentUseIdAdsList != null && !TextUtils.isEmpty(useAdId)) {
                    currentUseIdAdsList.remove(useAdId);
                    PreferenceStore.putDataList("caller_pref_key_skip_mode_result_unused_ad_id_list", currentUseIdAdsList);
                    LogUtils.d("SkipModeAdmobUtil", "removeUsedSkipModeAdId PREF_SKIP_MODE_RESULT_UNUSED_AD_ID_LIST " +
                            "移除广告后 adCount:" + currentUseIdAdsList.size());

                    finalUseIdAdsList = PreferenceStore.getDataList(
                            "caller_pref_key_skip_mode_result_used_ad_id_list", String[].class);
                    if (finalUseIdAdsList == null) {
                        finalUseIdAdsList = new ArrayList<>();
                    }
                    finalUseIdAdsList.add(useAdId);
                    PreferenceStore.putDataList("caller_pref_key_skip_mode_result_used_ad_id_list", finalUseIdAdsList);

                }
                break;
            case 2:
                currentUseIdAdsList = PreferenceStore.getDataList(
                        "caller_pref_key_skip_mode_audio_record_full_screen_unused_ad_id_list", String[].class);

                // Same steps as the type 0 case, against the audio-record full-screen keys.
                if (currentUseIdAdsList != null && !TextUtils.isEmpty(useAdId)) {
                    currentUseIdAdsList.remove(useAdId);
                    PreferenceStore.putDataList("caller_pref_key_skip_mode_audio_record_full_screen_unused_ad_id_list", currentUseIdAdsList);
                    LogUtils.d("SkipModeAdmobUtil", "removeUsedSkipModeAdId PREF_SKIP_MODE_AUDIO_RECORD_FULL_SCREEN_UNUSED_AD_ID_LIST " +
                            "移除广告后 adCount:" + currentUseIdAdsList.size());

                    finalUseIdAdsList = PreferenceStore.getDataList(
                            "caller_pref_key_skip_mode_audio_record_full_screen_used_ad_id_list", String[].class);
                    if (finalUseIdAdsList == null) {
                        finalUseIdAdsList = new ArrayList<>();
                    }
                    finalUseIdAdsList.add(useAdId);
                    PreferenceStore.putDataList("caller_pref_key_skip_mode_audio_record_full_screen_used_ad_id_list", finalUseIdAdsList);
                }
                break;
            case 3:
                currentUseIdAdsList = PreferenceStore.getDataList(
                        "caller_pref_key_skip_mode_external_full_screen_unused_ad_id_list", String[].class);

                // Same steps as the type 0 case, against the external full-screen keys.
                if (currentUseIdAdsList != null && !TextUtils.isEmpty(useAdId)) {
                    currentUseIdAdsList.remove(useAdId);
                    PreferenceStore.putDataList("caller_pref_key_skip_mode_external_full_screen_unused_ad_id_list", currentUseIdAdsList);
                    LogUtils.d("SkipModeAdmobUtil", "removeUsedSkipModeAdId PREF_SKIP_MODE_EXTERNAL_FULL_SCREEN_UNUSED_AD_ID_LIST " +
                            "移除广告后 adCount:" + currentUseIdAdsList.size());

                    finalUseIdAdsList = PreferenceStore.getDataList(
                            "caller_pref_key_skip_mode_external_full_screen_used_ad_id_list", String[].class);
                    if (finalUseIdAdsList == null) {
                        finalUseIdAdsList = new ArrayList<>();
                    }
                    finalUseIdAdsList.add(useAdId);
                    PreferenceStore.putDataList("caller_pref_key_skip_mode_external_full_screen_used_ad_id_list", finalUseIdAdsList);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 从未使用的广告ID列表中随机获取一个广告ID
     */
    public static String getAdmobId(int skipModeAdType) {
        List<String> skipAdsList = null;
        switch (skipModeAdType) {
            case 0:
                // Only the unused pool is read; the used record plays no part in the draw.
                skipAdsList = PreferenceStore.getDataList(
                        "caller_pref_key_skip_mode_splash_unused_ad_id_list", String[].class);
                break;
            case 1:
                skipAdsList = PreferenceStore.getDataList(
                        "caller_pref_key_skip_mode_result_unused_ad_id_list", String[].class);
                break;
            case 2:
                skipAdsList = PreferenceStore.getDataList(
                        "caller_pref_key_skip_mode_audio_record_full_screen_unused_ad_id_list", String[].class);
                break;
            case 3:
                skipAdsList = PreferenceStore.getDataList(
                        "caller_pref_key_skip_mode_external_full_screen_unused_ad_id_list", String[].class);
                break;
            default:
                break;
        }

        // Uniform draw: with 3 IDs, nextInt(3) returns 0, 1 or 2. The ID stays in the pool, so the
        // same one can come back on later calls until removeUsedSkipModeAdId moves it out.
        if (skipAdsList != null && skipAdsList.size() > 0) {
            Random rand = new Random();
            int allAdsCount = skipAdsList.size();
            int currentAdIndex = rand.nextInt(allAdsCount);
            LogUtils.d("SkipModeAdmobUtil", "allAdsCount:" + allAdsCount + ",currentAdIndex:" + currentAdIndex);
            return skipAdsList.get(currentAdIndex);
        }

        // Null covers a missing pool, an empty pool and an unknown type; InterstitialAdHelper
        // tests it with TextUtils.isEmpty.
        return null;
    }

    /**
     * 判断当前的广告ID是否已经使用过
     */
    public static boolean isUsedAdId(int skipModeAdType, String currentAdId) {
        List<String> currentUseIdAdsList = null;
        // Membership uses equals on the stored strings. A missing record or an unknown type
        // answers false, and a null ID matches only if the record holds null.
        switch (skipModeAdType) {
            case 0:
                currentUseIdAdsList = PreferenceStore.getDataList(
                        "caller_pref_key_skip_mode_splash_used_ad_id_list", String[].class);
                if (currentUseIdAdsList != null) {
                    return currentUseIdAdsList.contains(currentAdId);
                }
                break;
            case 1:
                currentUseIdAdsList = PreferenceStore.getDataList(
                        "caller_pref_key_skip_mode_result_used_ad_id_list", String[].class);
                if (currentUseIdAdsList != null) {
                    return currentUseIdAdsList.contains(currentAdId);
                }
                break;
            case 2:
                currentUseIdAdsList = PreferenceStore.getDataList(
                        "caller_pref_key_skip_mode_audio_record_full_screen_used_ad_id_list", String[].class);
                if (currentUseIdAdsList != null) {
                    return currentUseIdAdsList.contains(currentAdId);
                }
                break;

            case 3:
                currentUseIdAdsList = PreferenceStore.getDataList(
                        "caller_pref_key_skip_mode_external_full_screen_used_ad_id_list", String[].class);
                if (currentUseIdAdsList != null) {
                    return currentUseIdAdsList.contains(currentAdId);
                }
                break;

            default:
                break;
        }
        // Reached only when the record for a known type is missing, or when the type is unknown.
        return false;
    }
}
