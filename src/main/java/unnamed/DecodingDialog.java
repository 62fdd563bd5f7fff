/*
 * Shows a progress dialog whose bar comes from its layout, and keeps back presses from closing it
 * by consuming each completed back key-up without calling the default handling.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

public class DecodingDialog extends BaseDialog {

    /**
     * Looked up in onCreate, so it stays null until the dialog is first shown.
     */
    private ProgressBar progressBar;

    private Context context;

    public DecodingDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not dismiss it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_decoding_dialog);


        progressBar = findViewById(R.id.progress_bar);

    }


    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // Swallows a completed back press; every other key-up is left unhandled
        boolean isEsc = keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled();
        return isEsc;
    }


}
