package unnamed;

import android.os.Bundle;

/**
 * Contains all the details related to an install referral.
 */
public class ReferrerDetails {

    private final Bundle bundle;

    public ReferrerDetails(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * @return The "install_referrer" value of the referral bundle.
     */
    public String getInstallReferrer() {
        // Null when the bundle has no string under this key.
        return bundle.getString("install_referrer");
    }

}
