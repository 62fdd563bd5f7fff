package unnamed;

import android.content.Context;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

/**
 * Connections and referrer queries are annotated for the UI thread; instances come only from the
 * builder.
 */
public abstract class InstallReferrerClient {

    @UiThread
    public abstract void startConnection(
            @NonNull InstallReferrerStateListener listener
    );

    @UiThread
    public abstract void endConnection();

    @UiThread
    public abstract ReferrerDetails getInstallReferrer() throws RemoteException;

    @UiThread
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        @UiThread
        public InstallReferrerClient build() {
            // A null context is rejected here, not in newBuilder.
            if (context == null) {
                throw new IllegalArgumentException(
                        "Please provide a valid Context.");
            }
            return new InstallReferrerClientImpl(context);
        }
    }
}
