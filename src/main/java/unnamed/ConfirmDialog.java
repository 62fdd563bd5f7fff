package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

/**
 * Question with OK and cancel buttons; either button closes the dialog, then calls its listener.
 * The views exist from construction, so title and buttons can be set before or after show().
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    private final TextView tvTitle;
    private final Button btnOk;
    private final Button btnCancel;

    public ConfirmDialog(Context context) {
        this(context, true);
    }

    public ConfirmDialog(Context context, boolean cancelable) {
        super(context);
        // Must come before the findViewById calls below, or they return null.
        setContentView(R.layout.layout_perrmission2_hint_dialog);
        // When cancelable, back or an outside tap closes the dialog without calling either
        // listener.
        setCancelable(cancelable);
        tvTitle = findViewById(R.id.textView);
        btnOk = findViewById(R.id.btn_agree);
        btnCancel = findViewById(R.id.btn_deny);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    public void setTvTitle(int titleRes) {
        tvTitle.setText(titleRes);
    }

    public void setOKCancel(int okRes, int cancelRes) {
        btnOk.setText(okRes);
        btnCancel.setText(cancelRes);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so a listener that opens another dialog or leaves the screen does so
        // with this one already closed.
        dismiss();
        if (v == btnOk) {
            if (okListener != null) {
                okListener.Ok();
            }
        } else if (cancelListener != null) {
            cancelListener.cancel();
        }
    }

    /**
     * These shadow BaseDialog's interface names inside this class and its subclasses;
     * FeedbackDialog's new OkClickListener means this one.
     */
    public interface OkClickListener extends BaseDialog.OkClickListener {
    }

    public interface ConfirmOkListener extends BaseDialog.OkClickListener {
    }

    public interface CancelClickListener extends BaseDialog.CancelClickListener {
    }
}
