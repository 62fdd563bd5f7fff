/*
 * Builds the POST form for a configuration fetch. getParams gathers device, install, channel and
 * time-zone details into one JSON object, encrypts its text through CryptoUtils, and sends the
 * result as the "data" field with the client id as "new". Volley calls getParams when it builds
 * the request body, so the values are read at send time rather than at construction. Two static
 * helpers supply the formatted device name and the short time-zone name that go into the payload.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class ConfigRequest extends StringRequest {

    private Context context;

    /**
     * The context is kept only for lookups made later in getParams: the Android ID, the package
     * version and the package name.
     */
    public ConfigRequest(Context context, int method, String url, Response.Listener<String> responseListener,
                         Response.ErrorListener errorListener) {
        super(method, url, responseListener, errorListener);
        this.context = context;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>();
        JSONObject inputJson = new JSONObject();

        try {
            inputJson.put("aid", AppUtils.getAndroidID(context.getApplicationContext()));
            inputJson.put("ch", AppStats.getCh());
            inputJson.put("sub_ch", AppStats.getSubCh());
            inputJson.put("cid", AppStats.getClientID());
            inputJson.put("ver", AppUtils.pkgVersion(context));
            inputJson.put("model", AppUtils.getDeviceModel());
            inputJson.put("osver", AppUtils.getOSVersion());
            inputJson.put("action", "get_config");
            inputJson.put("pkg_name", context.getPackageName());
            // "model_code" comes from the static helper in this class, while "model" above comes
            // from AppUtils.
            inputJson.put("model_code", getDeviceModel());
            inputJson.put("first_time", AppStats.getFirstServerTime());
            inputJson.put("first_launch", AppStats.getFirstLaunchTime());
            inputJson.put("timezone", getCurrentTimeZone());

            String json = inputJson.toString();
            String encrypted = CryptoUtils.encrypt(json);

            params.put("data", encrypted);
            params.put("new", AppStats.getClientID() + "");
        } catch (Exception e) {
            // do nothing.
        }
        // If any step above throws, the exception is dropped and the map is returned as it stands.
        // Both fields are added only after encryption succeeds, so in that case the map is usually
        // empty.
        return params;
    }

    /**
     * Upper-case manufacturer (or brand) followed by the model name,
     * with a leading manufacturer prefix removed from the model.
     *
     * @return manufacturer and model name
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        // An empty manufacturer falls back to the brand, and an empty brand falls back to
        // "UNKNOWN".
        if (manufacturer != null && manufacturer.isEmpty()) {
            manufacturer = Build.BRAND;
            if (manufacturer != null && manufacturer.isEmpty()) {
                manufacturer = "UNKNOWN";
            }
        }
        // The prefix is matched case-insensitively. Manufacturer "Acme" with model "acme_X1"
        // matches the underscore form and gives "ACME X1". Model "AcmeX1" only matches the bare
        // prefix in the else branch and also gives "ACME X1". Model "X1" is left whole.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase() + " ") ||
                model.toLowerCase().startsWith(manufacturer.toLowerCase() + "_") ||
                model.toLowerCase().startsWith(manufacturer.toLowerCase() + "-")) {
            model = model.substring(manufacturer.length() + 1);
        } else {
            if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                model = model.substring(manufacturer.length());
            }
        }
        return manufacturer.toUpperCase() + " " + model;
    }

    public static String getCurrentTimeZone() {
        // Passing false gives the standard-time name even while daylight saving is in effect.
        // SHORT gives the abbreviated form for the default locale.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }
}
