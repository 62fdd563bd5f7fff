/*
 * Fetches and caches remote configuration for the app. A lazily created singleton owns one OkHttp
 * client and uses it to send signed form POSTs, reporting each outcome through a RequestCallback.
 * A separate, throttled path starts at getParamFromServer: it checks the stored update time, and
 * getParamFromSDK then hands a non-empty parameter string from ParamProvider to processParam.
 * processParam runs five section savers, each writing one part of the JSON into its own
 * SharedPreferences store, then maps the Gson-parsed bean onto preference keys and records the new
 * update time. Every saver parses the string itself and catches its own exceptions, so a bad
 * section cuts short only that saver.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.SharedPreferences;
import android.text.TextUtils;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.bean.ServerParamBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerParamManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ServerParamManager instance;

    /**
     * Built once in the constructor and shared by every requestData call, so each request gets
     * 7-second connect and read timeouts.
     */
    private OkHttpClient httpClient;

    /**
     * onRequest(true, body) follows an HTTP 200 response; onRequest(false, null) follows a
     * transport failure or any other status code. It runs on OkHttp's thread for enqueued calls,
     * not on the caller's thread.
     */
    public interface RequestCallback {
        void onRequest(boolean isSuccess, String result);
    }

    private ServerParamManager() {
        initClient();
    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static ServerParamManager getInstance() {
        if (null == instance) {
            synchronized (ServerParamManager.class) {
                if (null == instance) {
                    instance = new ServerParamManager();
                }
            }
        }
        return instance;
    }

    /**
     * Timeouts are measured per phase: connecting may take up to 7 seconds, and each read may
     * separately wait up to 7 seconds.
     */
    private void initClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(7, TimeUnit.SECONDS)
                .readTimeout(7, TimeUnit.SECONDS);
        httpClient = httpClientBuilder.build();
    }

    /**
     * A null jsonObject returns at once without calling the callback, so a caller waiting on the
     * callback never hears back in that case. Otherwise the call is enqueued and the method
     * returns before any network work happens.
     */
    public void requestData(JSONObject jsonObject, String url, final RequestCallback callback) {
        if (null == jsonObject)
            return;
        String paramData = jsonObject.toString();
        // The signature is an MD5 over the salt constant followed by exactly the text sent as
        // "data". For {"a":1}, data is that text and sig is MD5Encode of the constant plus that
        // text. Both fields must come from the same paramData string; re-serializing the object
        // for either one could change key order and break the match.
        String md5v = CommonUtils.MD5Encode("SIGN_SALT_PLACEHOLDER" + paramData);
        FormBody formBody = new FormBody.Builder()
                .add("data", paramData)
                .add("sig", md5v)
                .build();
        Request request;
        request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // The anonymous Callback is the only bridge back to the caller, and it routes every
        // outcome through dispatchResult or dispatchFailure.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dispatchFailure(callback);
                // The failure is dispatched before it is logged, so the callback does not wait on
                // logging.
                LogUtils.debug("vcservice", "ccooler onFailure:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only exactly 200 counts as success. A 204, a redirect left unfollowed, or any
                // error status goes to the failure branch and its body is discarded.
                if (response.code() == 200) {
                    String result = "";
                    // ResponseBody.string() reads the whole body into memory and closes it.
                    result = response.body().string();
                    dispatchResult(callback, result);
                } else {
                    // The body is never read on this path, so the response is closed explicitly to
                    // release the connection.
                    response.close();
                    dispatchFailure(callback);
                }
            }
        });
    }

    /**
     * A null callback is allowed; the result is then dropped.
     */
    private void dispatchResult(RequestCallback callback, String result) {
        if (null != callback)
            callback.onRequest(true, result);
    }

    /**
     * Failures carry no detail: the status code or exception message stays in this class and only
     * reaches the log.
     */
    private void dispatchFailure(RequestCallback callback) {
        if (null != callback)
            callback.onRequest(false, null);
    }


    /**
     * Refreshes the parameters at most about once an hour. With nothing stored (0), the refresh
     * always runs. With a stored time 30 minutes old, the difference is 1,800,000 ms, which is not
     * above 3,600,000, so the refresh is skipped. Math.abs also treats a clock moved back by more
     * than an hour as stale.
     */
    public void getParamFromServer() {
        try {
            long currentTime = System.currentTimeMillis();
            // This timestamp is written only at the end of a successful processParam, so failed or
            // empty fetches leave it unchanged and the next call tries again.
            long updateTime = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("update_server_param_time", 0);
            if (updateTime == 0 || Math.abs(currentTime - updateTime) > 3600000) {
                getParamFromSDK();
            }
        } catch (Exception exception) {
            LogUtils.log("vcservice", "getParamFromServer exception: " + exception.getMessage());
        }
    }

    /**
     * Reads the parameter string from ParamProvider synchronously on the calling thread. An empty
     * or null string does nothing, and the update time stays as it was.
     */
    private void getParamFromSDK() {
        LogUtils.debug("vcservice", "getParamFromSDK start: ");
        String data = ParamProvider.getInstance().getParamString();

        if (!TextUtils.isEmpty(data)) {
            processParam(data);
        }
    }

    /**
     * synchronized keeps two runs on this instance from interleaving their many preference writes.
     * The section savers run before the bean mapping, and each one re-parses the same string.
     */
    private synchronized void processParam(String data) {
        try {
            LogUtils.debug("vcservice", "processParam data: " + data);
            // This check only guards the section savers. The Gson parse below still runs, and any
            // failure there is caught by the outer handler.
            if (!TextUtils.isEmpty(data)) {
                LogUtils.debug("vcservice", "getParamFromSDK processParam data: " + data);
                //add cp_external_parm
                saveCpExternalParam(data);
                //add adids support
                saveAdIds(data);

                // Stores the "mag_config" children and the top-level "log" array.
                saveMagConfig(data);

                // Stores the voice display type and data list.
                saveVoiceConfig(data);

                // Uses the same copy scheme as the external params, but takes
                // "cp_setting_external_param" into the setting-ext store.
                saveCpSettingExternalParam(data);
            }

            // Bean fields absent from the JSON are still written below with whatever value the
            // bean holds, which overwrites earlier stored values.
            ServerParamBean serparam = new Gson().fromJson(data, ServerParamBean.class);
            if (null != serparam) {
                SharedPreferences globalPreferences = ApplicationEx.getInstance().getGlobalSettingPreference();
                SharedPreferences globalADPreference = ApplicationEx.getInstance().getGlobalADPreference();
                LogUtils.debug("vcservice", "splash_ad_refresh_time:" + serparam.splash_ad_refresh_time);

                // Each value uses its own edit().apply(). apply commits in memory at once and
                // writes to disk asynchronously, so the values are not saved together as one
                // atomic change.
                globalADPreference.edit().putLong("pref_splash_ad_refresh_time", serparam.splash_ad_refresh_time).apply();
                globalADPreference.edit().putInt("pref_is_show_rate_on_left", serparam.is_show_rate_on_left).apply();
                globalADPreference.edit().putInt("pref_is_need_request_overlay_permission", serparam.is_need_request_overlay_permission).apply();
                globalADPreference.edit().putInt("pref_is_need_request_phone_permission", serparam.is_need_request_phone_permission).apply();
                globalADPreference.edit().putInt("pref_request_phone_and_overlay_permission_interval_day", serparam.request_phone_and_overlay_permission_interval_day).apply();

                // The first-sync server time is recorded only while no positive value is stored,
                // so later syncs keep the original.
                long firstUpdateTime = globalPreferences.getLong("key_cid_first_sync_server_time", 0);
                if (firstUpdateTime <= 0) //第一次同步时记录服务器时间
                {
                    globalPreferences.edit().putLong("key_cid_first_sync_server_time", AppStats.getLastServerTime()).apply();
                }

                // This is the timestamp getParamFromServer compares against. It is reached only
                // when the bean parsed to a non-null value and no earlier write threw.
                globalPreferences.edit().putLong("update_server_param_time", System.currentTimeMillis()).apply();

                // The last server time also goes to PreferenceStore, a store apart from the two
                // preference files used here.
                PreferenceStore.putLong("true_time_from_server", AppStats.getLastServerTime());

                LogUtils.debug("vcservice", "test_id:" + serparam.test_id);
                // The remaining writes copy bean fields one for one into the AD store. Most keys
                // are the field name with a "pref_" prefix, with exceptions such as
                // detail_in_ad_show_delay_time and the url_s_ fields.
                globalADPreference.edit().putBoolean("pref_ext_isCommercialValid", serparam.ext_isCommercialValid).apply();
                globalADPreference.edit().putInt("pref_ext_show_interval", serparam.ext_show_interval).apply();
                globalADPreference.edit().putInt("pref_ext_show_in_ads_on_close", serparam.ext_show_in_ads_on_close).apply();
                globalADPreference.edit().putBoolean("pref_setting_ext_isCommercialValid", serparam.setting_ext_isCommercialValid).apply();
                globalADPreference.edit().putInt("pref_setting_ext_show_interval", serparam.setting_ext_show_interval).apply();

                globalADPreference.edit().putInt("pref_ext_isAppInstallOn", serparam.ext_is_appinstall).apply();
                globalADPreference.edit().putInt("pref_ext_isAppUnInstallOn", serparam.ext_is_appuninstall).apply();
                globalADPreference.edit().putInt("pref_mag_enable", serparam.mag_enable).apply();
                globalADPreference.edit().putInt("pref_show_in_ads_on_external", serparam.show_in_ads_on_external).apply();
                globalADPreference.edit().putInt("pref_show_in_ads_audio_record_delay_time", serparam.detail_in_ad_show_delay_time).apply();
                globalADPreference.edit().putString("pref_admob_app_id", serparam.admob_app_id).apply();
                globalADPreference.edit().putString("pref_url_privacy", serparam.url_s_privacy).apply();
                globalADPreference.edit().putString("pref_url_feedback", serparam.url_s_feedback).apply();

                globalADPreference.edit().putInt("pref_audio_record_full_screen_ad_show_max_count", serparam.audio_record_full_screen_ad_show_max_count).apply();
                globalADPreference.edit().putInt("pref_full_screen_ad_interval_time", serparam.full_screen_ad_interval_time).apply();
                LogUtils.debug("cpservice", "admob_app_id: " + serparam.admob_app_id);

                globalADPreference.edit().putInt("pref_notifi_running_id", serparam.notifi_running_id).apply();

                globalADPreference.edit().putString("pref_swipe_fb_id", serparam.swipe_fb_id).apply();
                globalADPreference.edit().putInt("pref_swipe_toogle_by_server", serparam.swipe_toogle_by_server).apply();
                globalADPreference.edit().putInt("pref_swipe_ad_refresh", serparam.swipe_ad_refresh).apply();
            }
        } catch (Exception exception) {
            LogUtils.log("vcservice", "processParam exception:" + exception.getMessage());
        }
    }

    /**
     * Copies each child object of "cp_external_param" into the ext store as JSON text under the
     * same key. For {"cp_external_param":{"k1":{"x":1}}}, the store gets k1 = "{\"x\":1}". A
     * missing section throws at once and nothing is written.
     */
    private void saveCpExternalParam(String data) {
        try {
            JSONObject data_json = new JSONObject(data);
            JSONObject cp_external_param_json = data_json.getJSONObject("cp_external_param");
            LogUtils.debug("cp_external_param", " cp_external_param :" + cp_external_param_json);

            SharedPreferences sp = ApplicationEx.getInstance().getExtPreference();
            Iterator<String> it = cp_external_param_json.keys();
            String key, str_param;
            JSONObject value;
            while (it.hasNext()) {
                key = String.valueOf(it.next());
                if (!TextUtils.isEmpty(key)) {
                    // getJSONObject throws if the child is not an object. That ends the loop, so
                    // keys already written stay and the rest are skipped.
                    value = cp_external_param_json.getJSONObject(key);
                    if (value != null) {
                        str_param = String.valueOf(value);
                        sp.edit().putString(key, str_param).apply();
                        LogUtils.debug("cp_external_param", " saveExternalParam key:" + key + ", str_param: " + str_param);
                    }
                }
            }
        } catch (Exception exception) {
            LogUtils.log("cp_external_param", "saveExternalParam exception:" + exception.getMessage());
        }
    }

    /**
     * Same copy scheme as saveCpExternalParam, but it reads "cp_setting_external_param" and writes
     * to the setting-ext store. The same stop-on-first-non-object rule applies.
     */
    private void saveCpSettingExternalParam(String data) {
        try {
            JSONObject data_json = new JSONObject(data);
            JSONObject cp_setting_external_param_json = data_json.getJSONObject("cp_setting_external_param");
            LogUtils.debug("cp_setting_external_param", " cp_setting_external_param :" + cp_setting_external_param_json);

            SharedPreferences sp = ApplicationEx.getInstance().getSettingExtPreference();
            Iterator<String> it = cp_setting_external_param_json.keys();
            String key, str_param;
            JSONObject value;
            while (it.hasNext()) {
                key = String.valueOf(it.next());
                if (!TextUtils.isEmpty(key)) {
                    value = cp_setting_external_param_json.getJSONObject(key);
                    if (value != null) {
                        str_param = String.valueOf(value);
                        sp.edit().putString(key, str_param).apply();
                        LogUtils.debug("cp_setting_external_param", " saveSettingExternalParam key:" + key + ", str_param: " + str_param);
                    }
                }
            }
        } catch (Exception exception) {
            LogUtils.log("cp_setting_external_param", "saveSettingExternalParam exception:" + exception.getMessage());
        }
    }


    /**
     * Saves each ad-id group found at the top level as JSON text under its own key in the AD
     * store. optJSONObject returns null for a missing or non-object entry, so each absent group is
     * simply skipped rather than ending the method. The skip-mode group is not stored here; it
     * goes to saveSkipModeAdIds instead.
     */
    private void saveAdIds(String data) {
        try {
            JSONObject adids_json = new JSONObject(data);
            SharedPreferences sp = ApplicationEx.getInstance().getGlobalADPreference();
            //Normal-admob
            JSONObject json_normal_id = null;
            json_normal_id = adids_json.optJSONObject("normal_admob_id");

            if (null != json_normal_id) {
                sp.edit().putString("normal_admob_id", String.valueOf(json_normal_id)).apply();
                LogUtils.debug("adv_id", "saveAdids normal_admob_id :" + json_normal_id);
            }

            //Normal-facebook
            json_normal_id = adids_json.optJSONObject("normal_facebook_id");
            if (null != json_normal_id) {
                sp.edit().putString("normal_facebook_id", String.valueOf(json_normal_id)).apply();
                LogUtils.debug("adv_id", "saveAdids normal_facebook_id :" + json_normal_id);
            }
            //Native-admob
            json_normal_id = adids_json.optJSONObject("native_admob_id");
            if (null != json_normal_id) {
                sp.edit().putString("native_admob_id", String.valueOf(json_normal_id)).apply();
                LogUtils.debug("adv_id", "saveAdids native_admob_id :" + json_normal_id);
            }
            //MULTI-admob
            json_normal_id = adids_json.optJSONObject("multi_admob_id");
            if (null != json_normal_id) {
                sp.edit().putString("multi_admob_id", String.valueOf(json_normal_id)).apply();
                LogUtils.debug("adv_id", "saveAdids multi_admob_id :" + json_normal_id);
            }

            //skip-mode admobids
            json_normal_id = adids_json.optJSONObject("skip_mode_ad_id");
            if (null != json_normal_id) {
                LogUtils.debug("adv_id", "saveAdids json_skip_mode_ad_id :" + json_normal_id);
                // This returns at once; the filtering and saving run later on TaskRunner, after
                // processParam may have finished.
                saveSkipModeAdIds(json_normal_id);
            }

            //multi-layer-load admobids
            json_normal_id = adids_json.optJSONObject("multi_layer_load_ad_id");
            if (null != json_normal_id) {
                sp.edit().putString("multi_layer_load_ad_id", String.valueOf(json_normal_id)).apply();
                LogUtils.debug("adv_id", "saveAdids multi_layer_load_ad_id :" + json_normal_id);
            }

        } catch (Exception exception) {
            LogUtils.log("adv_id", "saveAdids exception:" + exception.getMessage());
        }
    }



    /**
     * Copies each child object of "mag_config" into the mag store as JSON text, then saves the
     * top-level "log" array there as text. If mag_config is missing, or one of its children is not
     * an object, the exception skips the log write too.
     */
    private void saveMagConfig(String data) {
        try {
            JSONObject data_json = new JSONObject(data);
            JSONObject json_mag_config = data_json.getJSONObject("mag_config");
            LogUtils.debug("mag_config", " mag_config :" + json_mag_config);

            SharedPreferences sp = ApplicationEx.getInstance().getMagPreference();
            Iterator<String> it = json_mag_config.keys();
            String key, str_param;
            JSONObject value;
            while (it.hasNext()) {
                key = String.valueOf(it.next());
                if (!TextUtils.isEmpty(key)) {
                    value = json_mag_config.getJSONObject(key);
                    if (value != null) {
                        str_param = String.valueOf(value);
                        sp.edit().putString(key, str_param).apply();
                        LogUtils.debug("mag_config", " mag_config key:" + key + ", str_param: " + str_param);
                    }
                }
            }

            // "log" is read from the top level of the data, not from inside mag_config, and a
            // missing or non-array value throws and is caught below.
            JSONArray json_mag_log = data_json.getJSONArray("log");
            sp.edit().putString("log", json_mag_log.toString()).apply();
            LogUtils.debug("mag_log", " mag_log:" + json_mag_log);

        } catch (Exception exception) {
            LogUtils.log("mag_config", "mag_config exception:" + exception.getMessage());
        }
    }

    /**
     * Both fields are read before anything is written. A missing voice_show_type or voice_data
     * therefore saves neither, and the old values stay in the voice store.
     */
    private void saveVoiceConfig(String data) {
        try {
            JSONObject data_json = new JSONObject(data);
            JSONObject json_voice_config = data_json.getJSONObject("voice_config");
            SharedPreferences sp = ApplicationEx.getInstance().getVoicePreference();

            int voice_show_type = json_voice_config.getInt("voice_show_type");
            JSONArray voice_data = json_voice_config.getJSONArray("voice_data");
            sp.edit().putString("voice_data", String.valueOf(voice_data)).apply();
            sp.edit().putInt("voice_show_type", voice_show_type).apply();
            LogUtils.debug("vcservice", "voice_show_type :" + voice_show_type + ",voice_data :" + voice_data);
        } catch (Exception exception) {
            LogUtils.log("voice_config", "voice_config exception:" + exception.getMessage());
        }
    }


    /**
     * Runs on TaskRunner. Each of four known keys maps to an integer slot passed to
     * SkipModeAdUtil: splash_ad_id to 0, result_ad_id to 1, audio_record_ad_id to 2,
     * external_ad_id to 3. Other keys are ignored. For each one it drops empty ids, ids isUsedAdId
     * reports for that slot, and repeats, keeping first-seen order. Example: splash_ad_id
     * ["a","b","a",""] with "b" used saves ["a"] to slot 0.
     */
    private void saveSkipModeAdIds(final JSONObject skipModeAdJson) {
        TaskRunner.run(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.debug("SkipModeAdId", " json_skip_mode_ad_id :" + skipModeAdJson);
                    // The caller only passes non-null objects, but the check keeps the runnable
                    // safe if it is called another way.
                    if (skipModeAdJson == null) {
                        return;
                    }
                    Iterator<String> itr = skipModeAdJson.keys();

                    String position_key;
                    JSONArray position_ids_array;
                    // ad_id is shared across all four branches; each iteration overwrites it
                    // before use, so no value carries over.
                    String ad_id = "";
                    while (itr.hasNext()) {
                        position_key = String.valueOf(itr.next());
                        if (!TextUtils.isEmpty(position_key)) {
                            // getJSONArray throws for a value that is not an array. The catch
                            // below then abandons this key and every key after it.
                            position_ids_array = skipModeAdJson.getJSONArray(position_key);
                            if (position_ids_array != null) {
                                // A fresh list per key keeps the de-duplication within one slot;
                                // the same id may still appear in different slots.
                                List<String> ids = new ArrayList<>();
                                if ("splash_ad_id".equals(position_key)) {
                                    for (int i = 0; i < position_ids_array.length(); i++) {
                                        // The cast throws for an element that is not a string.
                                        // That ends the whole run before this slot's list is
                                        // saved.
                                        ad_id = (String) position_ids_array.get(i);
                                        if (!TextUtils.isEmpty(ad_id) && !SkipModeAdUtil.isUsedAdId(0, ad_id)) {
                                            if (!ids.contains(ad_id))
                                                ids.add(ad_id);
                                        }
                                    }
                                    // The filtered list is passed even when it is empty, for
                                    // example when every id was already used.
                                    SkipModeAdUtil.saveSkipModeAdId(0, ids);
                                    LogUtils.debug("SkipModeAdId", " SkipModeAdId POSITION_SKIP_MODE_SPLASH key:" + position_key + ", ad_ids: " + ids);
                                } else if ("result_ad_id".equals(position_key)) {
                                    for (int i = 0; i < position_ids_array.length(); i++) {
                                        ad_id = (String) position_ids_array.get(i);
                                        if (!TextUtils.isEmpty(ad_id) && !SkipModeAdUtil.isUsedAdId(1, ad_id)) {
                                            if (!ids.contains(ad_id))
                                                ids.add(ad_id);
                                        }
                                    }
                                    SkipModeAdUtil.saveSkipModeAdId(1, ids);
                                    LogUtils.debug("SkipModeAdId", " SkipModeAdId POSITION_SKIP_MODE_RESULT key:" + position_key + ", ad_ids: " + ids);
                                } else if ("audio_record_ad_id".equals(position_key)) {
                                    for (int i = 0; i < position_ids_array.length(); i++) {
                                        ad_id = (String) position_ids_array.get(i);
                                        if (!TextUtils.isEmpty(ad_id) && !SkipModeAdUtil.isUsedAdId(2, ad_id)) {
                                            if (!ids.contains(ad_id))
                                                ids.add(ad_id);
                                        }
                                    }
                                    SkipModeAdUtil.saveSkipModeAdId(2, ids);
                                    LogUtils.debug("SkipModeAdId", " SkipModeAdId POSITION_SKIP_MODE_AUDIO_RECORD_FULL_SCREEN key:" + position_key + ", ad_ids: " + ids);
                                } else if ("external_ad_id".equals(position_key)) {
                                    for (int i = 0; i < position_ids_array.length(); i++) {
                                        ad_id = (String) position_ids_array.get(i);
                                        if (!TextUtils.isEmpty(ad_id) && !SkipModeAdUtil.isUsedAdId(3, ad_id)) {
                                            if (!ids.contains(ad_id))
                                                ids.add(ad_id);
                                        }
                                    }
                                    SkipModeAdUtil.saveSkipModeAdId(3, ids);
                                    LogUtils.debug("SkipModeAdId", " SkipModeAdId POSITION_SKIP_MODE_EXTERNAL_FULL_SCREEN key:" + position_key + ", ad_ids: " + ids);
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                    LogUtils.log("SkipModeAdId", "SkipModeAdId exception:" + exception.getMessage());
                }
            }
        });
    }
}
