/*
 * Lets the user edit a file name in a dialog as wide as the screen less 32 dp. show(name) fills
 * and selects the text and forces the keyboard up; the first show runs onCreate, which binds the
 * views and routes both buttons to onClick. OK notifies okListener only for a non-blank name,
 * after which callers read getEditTextString; Cancel dismisses and then notifies cancelListener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

public class EditFileNameDialog extends BaseDialog implements View.OnClickListener {

    private EditText fileNameEdit;

    private Button okButton;
    private Button cancelButton;

    private Context context;

    public EditFileNameDialog(Context context) {
        super(context, R.style.EditDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(context, R.layout.layout_edit_audio_file_mame, null);
        int width = ScreenUtils.getScreenWidth() - CommonUtils.dpToPx(context, 32);
        setContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        bindViews();
        bindListeners();
    }


    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void bindViews() {
        fileNameEdit = findViewById(R.id.edit_file_name);
        cancelButton = findViewById(R.id.btn_cancel);
        okButton = findViewById(R.id.btn_ok);
    }

    /**
     * Returns the raw text, not trimmed, so leading or trailing spaces that passed the OK check
     * remain.
     */
    public String getEditTextString() {
        return fileNameEdit.getText().toString();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                hideKeyBoard();
                dismiss();
                if (cancelListener != null) {
                    cancelListener.cancel();
                }
                break;

            case R.id.btn_ok:
                hideKeyBoard();
                // A blank or whitespace-only name shows a tip toast and leaves the dialog open;
                // the keyboard has already been hidden.
                if (TextUtils.isEmpty(fileNameEdit.getText().toString().trim())) {
                    ToastUtils.showToast(context, R.string.save_magic_voice_name_tip);
                } else {
                    // Without an okListener a valid name neither notifies nor dismisses, so the
                    // dialog stays up.
                    if (okListener != null) {
                        okListener.Ok();
                        dismiss();
                    }
                }
                break;
        }
    }


    public void show(String name) {
        // show() must come first: it runs onCreate on the first call, which binds fileNameEdit;
        // before that the field is null.
        show();

        fileNameEdit.setText(name);

        fileNameEdit.setFocusable(true);
        fileNameEdit.setFocusableInTouchMode(true);
        fileNameEdit.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        Selection.selectAll(fileNameEdit.getText());
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is active and a focused view with a window
        // token exists; otherwise it does nothing.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
