/*
 * Shows a modal "saving" message with an animated progress bar. The bar animation starts and the
 * text is set on each show, using the resource chosen by setText beforehand. Touch outside is
 * disabled, and a completed back press is consumed instead of closing the dialog.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.LoadingProgressBar;

public class SavingDialog extends BaseDialog {

    private TextView messageView;
    private int textRes = R.string.call_flash_saving;
    private LoadingProgressBar loadingBar;
    private Context context;

    public SavingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_saving_dialog);
        messageView = findViewById(R.id.tv_text);
        loadingBar = findViewById(R.id.loadingProgressBar);

    }

    public void setText(int id) {
        textRes = id;

    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // Returns true for a tracked, uncancelled back-key release without calling super, so the
        // default back handling that would dismiss the dialog never runs; other keys return false.
        return keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                && !event.isCanceled();
    }

    @Override
    public void show() {
        super.show();
        // The views are looked up in onCreate, which the first super.show triggers, so they are
        // used only after it.
        loadingBar.startAnimator();
        messageView.setText(textRes);
    }
}
