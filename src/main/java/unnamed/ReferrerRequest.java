/*
 * Builds the POST form that reports an install referrer. getParams combines the referrer passed to
 * the constructor, the installer package name, the advertising ID when tracking is not limited,
 * and device, version and channel details. It encrypts the JSON text and sends it as "data" with
 * the client id as "new". Volley reads these fields when it builds the request body.
 */
package unnamed;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReferrerRequest extends StringRequest {

    private Context context;
    private String referrer;
    private String installSource;

    public ReferrerRequest(Context context, String referrer, int method, String url, Response.Listener<String> responseListener,
                           Response.ErrorListener errorListener) {
        super(method, url, responseListener, errorListener);
        this.context = context;
        this.referrer = referrer;
        // The installer name starts as "" so that it stays empty if the lookup below throws.
        installSource = "";
        try {
            installSource = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
        }
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        JSONObject inputJson = new JSONObject();
        try {
            String aid = AppUtils.getAndroidID(context.getApplicationContext());
            inputJson.put("aid", aid);

            inputJson.put("ch", AppStats.getCh());

            inputJson.put("sub_ch", AppStats.getSubCh());

            inputJson.put("referrer", referrer);

            inputJson.put("install_source", installSource);

            try {
                // The rule is the same as in InitRequest: an empty "gaid" with "ad_tracking" false
                // when tracking is limited or the lookup fails.
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                boolean adTrackingEnable = advertisingIdInfo.isLimitAdTrackingEnabled();
                String advertisingId = !adTrackingEnable ? advertisingIdInfo.getId() : "";
                inputJson.put("gaid", advertisingId);
                inputJson.put("ad_tracking", !adTrackingEnable);
            } catch (Exception e) {
                inputJson.put("gaid", "");
                inputJson.put("ad_tracking", false);
            }

            inputJson.put("type", "aid_sig_ch");
            inputJson.put("cid", AppStats.getClientID());
            inputJson.put("ver", AppUtils.pkgVersion(context));
            inputJson.put("model", AppUtils.getDeviceModel());
            inputJson.put("osver", AppUtils.getOSVersion());
            // "nolog" is "1" while no first-launch time has been recorded, and "0" once one
            // exists.
            if (AppStats.getFirstLaunchTime() == 0) {
                inputJson.put("nolog", "1");
            } else {
                inputJson.put("nolog", "0");
            }
            inputJson.put("return_ch", 1);
            // This request always reports "new_user" as 1, unlike the date-based flag in
            // InitRequest.
            inputJson.put("new_user", 1);

            String json = inputJson.toString();
            String encrypted = CryptoUtils.encrypt(json);

            params.put("data", encrypted);
            params.put("new", AppStats.getClientID() + "");
        } catch (Exception e) {
        }
        // If any step throws, the error is dropped. The map is then usually empty, since both
        // fields are added only after encryption.
        return params;
    }
}
