/*
 * Shows a permission prompt with agree and deny buttons and reports the user's choice to a
 * PermissionListener. An analytics session opens when the dialog is built and closes on any click
 * inside it. Callers should set the message resource and listener before calling show. show puts
 * the message text in place, and onClick dismisses the dialog first and then forwards the choice.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.flurry.android.FlurryAgent;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

public class PermissionDialog extends BaseDialog implements View.OnClickListener {
    
    /**
     * Read only in show, so a later setMessage takes effect on the next show.
     */
    private int messageRes = R.string.needs_the_permission_microphone;
    private TextView messageView;
    
    
    
    private PermissionListener listener;
    private Context context;

    public PermissionDialog(@NonNull Context context) {

        super(context);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        // Paired with onEndSession at the end of onClick, so each constructed dialog opens one
        // session that a click closes.
        FlurryAgent.onStartSession(ApplicationEx.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_perrmission2_hint_dialog);
        Button alertDialogOkBtn =
                this.findViewById(R.id.btn_agree);
        Button alertDialogCancelBtn =
                this.findViewById(R.id.btn_deny);
        alertDialogOkBtn.setOnClickListener(this);
        alertDialogCancelBtn.setOnClickListener(this);
        messageView = findViewById(R.id.textView);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                // The dialog is dismissed before the callback, so the listener runs with the
                // prompt already gone; with no listener, the click only closes it.
                dismiss();
                if ( listener != null) {
                    listener.agreeAction();
                    FlurryAgent.logEvent("PermissionDialog----agree");
                }
                break;
            case R.id.btn_deny:
                dismiss();

                if ( listener != null) {
                    listener.denyAction();
                    FlurryAgent.logEvent("PermissionDialog----deny");
                }

                break;
            default:
                break;
        }
        // Runs for every click routed here, including ids that match no case, closing the session
        // opened in the constructor.
        FlurryAgent.onEndSession(ApplicationEx.getInstance());
    }

    public interface PermissionListener {
        void agreeAction();
        void denyAction();

    }

    public void setMessage(int id) {
        messageRes = id;
    }

    public void setOnPermissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // messageView is assigned in onCreate, which the first super.show triggers, so the text
        // can only be set after that call.
        messageView.setText(messageRes);



    }
}
