/*
 * Builds the POST form for an event upload. getParams places the batch JSON string passed to the
 * constructor under "map", together with device, version and channel details. It encrypts the JSON
 * text and sends it as "data" with the client id as "new". Volley reads these fields when it
 * builds the request body.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class EventLogRequest extends StringRequest {
    private String eventMap;
    private Context context;

    public EventLogRequest(Context context, String eventMap, int method, String url, Response.Listener<String> responseListener,
                           Response.ErrorListener errorListener) {
        super(method, url, responseListener, errorListener);
        this.context = context;
        this.eventMap = eventMap;
    }
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        JSONObject inputJson = new JSONObject();
        try {
            inputJson.put("action", "event_log");
            // eventMap is added as a string value, so the batch is nested as escaped JSON text
            // rather than as an object.
            inputJson.put("map", eventMap);
            inputJson.put("cid", AppStats.getClientID());
            inputJson.put("aid", AppUtils.getAndroidID(context));
            inputJson.put("ver", AppUtils.pkgVersion(context));
            inputJson.put("timezone", getTimeZoneName());
            inputJson.put("pkg_name", AppUtils.getPackageName(context));
            inputJson.put("os_ver", AppUtils.getOSVersion());
            inputJson.put("model_code", AppUtils.getDeviceModel());
            inputJson.put("ch", AppStats.getCh());
            inputJson.put("sub_ch", AppStats.getSubCh());

            String json = inputJson.toString();
            String encrypted = CryptoUtils.encrypt(json);

            params.put("data", encrypted);
            params.put("new", AppStats.getClientID() + "");
        } catch (Exception e) {
            // If this happens, the fields are not added and the request is sent with an empty
            // form.
            e.printStackTrace();
        }
        return params;
    }
    private static String getTimeZoneName() {
        // This gives the standard-time short name for the default locale, the same value
        // ConfigRequest sends.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }
}
