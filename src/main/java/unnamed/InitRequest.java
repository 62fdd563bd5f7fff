/*
 * Builds the signed POST form for an initialisation call. getParams collects the Android ID, the
 * channel, a stored first channel under "from", any stored referrer, the advertising ID when ad
 * tracking is not limited, and device and version details into a JSON object. Unlike the other
 * requests shown, the JSON is sent as plain text under "data", with an MD5 of a fixed prefix plus
 * that text under "sig".
 */
package unnamed;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitRequest extends StringRequest {

    private Context context;

    public InitRequest(Context context, int method, String url, Response.Listener<String> responseListener,
                       Response.ErrorListener errorListener) {
        super(method, url, responseListener, errorListener);
        this.context = context;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        JSONObject inputJson = new JSONObject();
        try {
            String aid = AppUtils.getAndroidID(context);
            inputJson.put("aid", aid);

            String ch = AppStats.getCh();
            inputJson.put("ch", ch);

            String sub_ch = AppStats.getSubCh();
            inputJson.put("sub_ch", sub_ch);

            // On the first call the current channel, or "empty" if it is blank, is saved under
            // "key_from". Later calls send that first value even if the channel changes.
            String from = PrefManager.getManager(context).getString("key_from", "");
            if (TextUtils.isEmpty(from)) {
                if (TextUtils.isEmpty(ch)) {
                    ch = "empty";
                }
                PrefManager.getManager(context).put("key_from", ch);
                from = ch;
            }
            inputJson.put("from", from);

            String referrer = PrefManager.getManager(context).getString("key_referrer_20190225", "");
            // The "referrer" key is left out entirely when no referrer is stored.
            if (!"".equals(referrer)) {
                inputJson.put("referrer", referrer);
            }

            try {
                // When limit-ad-tracking is on, "gaid" is empty and "ad_tracking" is false. Any
                // failure of the lookup produces the same two values.
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                boolean adTrackingEnable = advertisingIdInfo.isLimitAdTrackingEnabled();
                String advertisingId = !adTrackingEnable ? advertisingIdInfo.getId() : "";
                inputJson.put("gaid", advertisingId);
                // "ad_tracking" is the inverse of the limit flag, so true means tracking is
                // allowed.
                inputJson.put("ad_tracking", !adTrackingEnable);
            } catch (Exception e) {
                inputJson.put("gaid", "");
                inputJson.put("ad_tracking", false);
            }

            inputJson.put("type", "aid_sig_base");
            inputJson.put("cid", AppStats.getClientID());
            inputJson.put("ver", AppUtils.pkgVersion(context));
            inputJson.put("model", AppUtils.getDeviceModel());
            inputJson.put("cpu", AppUtils.getCpuName());
            inputJson.put("osver", AppUtils.getOSVersion());
            inputJson.put("return_ch", 1);

            putNewUserFlag(inputJson);

            // Both fields use the same toString output, so the signature is computed over exactly
            // the text sent.
            params.put("data", inputJson.toString());
            params.put("sig", CryptoUtils.MD5Encode("YOUR_SIG_SALT"+ inputJson.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The flag is 1 only when a first-launch time is recorded and DateUtils.isSendToday accepts
     * it; a zero time always gives 0.
     */
    private void putNewUserFlag(JSONObject inputJson) throws JSONException {
        // New user: first boot and same day activation
        if (AppStats.getFirstLaunchTime() != 0 && DateUtils.isSendToday(AppStats.getFirstLaunchTime())) {
            inputJson.put("new_user", 1);
        } else {
            inputJson.put("new_user", 0);
        }
    }
}
