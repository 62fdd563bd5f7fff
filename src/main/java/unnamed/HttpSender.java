/*
 * Uploads a batch of events to the event-log endpoint through a Volley queue shared by all
 * instances. sendLogOfHttp sets the "key_is_send" preference before queueing and clears it in both
 * callbacks; EventLogManager reads it to avoid overlapping uploads. A response counts as success
 * only when status.code is 0. In that case the server timestamp is stored in milliseconds and the
 * listener's onSuccessRequest runs.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSender {
    /**
     * The queue is static, so every HttpSender shares one; it is created lazily from the
     * application context.
     */
    private static RequestQueue requestQueue;
    private Context context;
    private SendListener listener;

    /**
     * The shared queue is created here if needed, before the first send.
     */
    HttpSender(Context context) {
        getRequestQueue(context);
        this.context = context;
    }

    public void sendLogOfHttp(String eventString) {
        // The flag is set before queueing so that a reissue arriving during the upload returns
        // early.
        PrefManager.getManager(context).put("key_is_send", true);
        EventLogRequest request = new EventLogRequest(
                context,
                eventString,
                Request.Method.POST,
                ServerAddress.of("https://eventstat.app-service.example/XPost.jsp"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject data = new JSONObject(s).getJSONObject("status");
                            int code = data.getInt("code");
                            if (code == 0) {
                                long serverTime = data.getLong("timestamp");
                                // The server sends seconds; for example 1,000 becomes 1,000,000
                                // ms. Zero or negative values are ignored.
                                if (serverTime > 0L) {
                                    AppStats.setLastServerTime(serverTime * 1000L);
                                }
                                if (null != listener) {
                                    listener.onSuccessRequest();
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged. The listener gets no callback and
                            // the rows stay at '2'.
                            e.printStackTrace();
                        }
                        // The flag is cleared after every parsed or unparsed response, whatever
                        // the code was.
                        PrefManager.getManager(context).put("key_is_send", false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != listener) {
                            listener.onErrorRequest();
                        }
                        PrefManager.getManager(context).put("key_is_send", false);
                    }
                }
        );
        getRequestQueue(context).add(request);
    }

    private RequestQueue getRequestQueue(Context context) {
        if (null == requestQueue) {
            // The lock is on RequestQueue.class, so only one queue is ever created across
            // instances.
            synchronized (RequestQueue.class) {
                if (null == requestQueue) {
                    requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
            }
        }
        return requestQueue;
    }

    public void setListener(SendListener listener) {
        this.listener = listener;
    }

    /**
     * onSuccessRequest fires only for status code 0, and onErrorRequest only for a Volley error
     * response.
     */
    public interface SendListener {
        void onSuccessRequest();
        void onErrorRequest();
    }
}
