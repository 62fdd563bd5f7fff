/*
 * Returns a new, unconfigured AdRequest builder on each call.
 */
package unnamed;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

    public static AdRequest.Builder getAdRequestBuilder() {
        return new AdRequest.Builder();
    }
}
