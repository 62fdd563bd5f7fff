package unnamed;

import android.content.Context;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

/**
 * Explains the overlay permission; agreeing calls the OkListener, denying only closes.
 */
public class OverlayPermissionDialog extends PermissionDialog {

    public OverlayPermissionDialog(Context context) {
        super(context);
        setMessage(R.string.needs_the_permission_overlay);
    }

    /**
     * This replaces any PermissionListener set before. okListener must not be null; it runs only
     * on agree.
     */
    public void setOkListener(final OkListener okListener) {
        setOnPermissionListener(new PermissionListener() {
            @Override
            public void agreeAction() {
                okListener.okAction();
            }

            @Override
            public void denyAction() {
            }
        });
    }

    public interface OkListener {
        void okAction();
    }
}
