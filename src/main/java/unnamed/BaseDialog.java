package unnamed;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog base with the OK and cancel callbacks its subclasses fire.
 */
public class BaseDialog extends Dialog {
    /**
     * Null until set; subclasses must check before calling either listener.
     */
    protected OkClickListener okListener;
    protected CancelClickListener cancelListener;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOkClickListener(OkClickListener listener) {
        okListener = listener;
    }

    public void setOnCancelClickListener(CancelClickListener listener) {
        cancelListener = listener;
    }

    public interface OkClickListener {
        void Ok();
    }

    /**
     * Adds no methods; any OkClickListener implementation behaves the same.
     */
    public interface InputDialogOkListener extends OkClickListener {
    }

    public interface CancelClickListener {
        void cancel();
    }
}
