/*
 * Lets the user pick one of four voice gender options and saves the choice to the application's
 * gender preferences. The constructor sets the layout, wires the four option views and the OK view
 * to onClick, then loads the stored choice, defaulting to the gentleman option, and marks it. Each
 * option click updates the in-memory gender and redraws the marks; only OK toasts the matching
 * title, writes the value under the same key it was read from, and dismisses.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

public final class GenderChoiceDialog extends BaseDialog implements View.OnClickListener {
    /**
     * gender holds one of the four option values from FmodAudioPlayer.genderOptions; titleResId is
     * the string shown on OK and is kept in step with gender by updateSelection.
     */
    private int gender, titleResId;

    public GenderChoiceDialog(Context context) {
        super(context);
        gender = FmodAudioPlayer.genderOptions.getGENDER_OPTION_GENTMEN();
        titleResId = R.string.choose_gentleman;
        // The layout is set in the constructor rather than onCreate, so the findViewById calls
        // below can run here.
        setContentView(R.layout.dialog_choice_gender);

        findViewById(R.id.gentleman).setOnClickListener(this);
        findViewById(R.id.boy).setOnClickListener(this);
        findViewById(R.id.girl).setOnClickListener(this);
        findViewById(R.id.lady).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        ApplicationEx application = ApplicationEx.getInstance();
        // Replaces the constructor's initial value; a missing key falls back to the gentleman
        // option, matching the titleResId set above.
        gender = application.getGenderPreference().getInt("com.voicechanger.gender", FmodAudioPlayer.genderOptions.getGENDER_OPTION_GENTMEN());
        updateSelection();
    }

    private final void updateSelection() {
        // Exactly one of the four image views gets the select icon and the others a transparent
        // background. A value matching no option changes neither the images nor titleResId, so the
        // title from the last matching value stays.
        int gender = this.gender;
        if (gender == FmodAudioPlayer.genderOptions.getGENDER_OPTION_GENTMEN()) {
            ((ImageView) findViewById(R.id.cb_gentleman)).setImageResource(R.drawable.ico_select);
            ((ImageView) findViewById(R.id.ivboy)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivgirl)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivlady)).setImageResource(R.drawable.background_trans);
            titleResId = R.string.choose_gentleman;
        } else if (gender == FmodAudioPlayer.genderOptions.getGENDER_OPTION_BOY()) {
            ((ImageView) findViewById(R.id.cb_gentleman)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivboy)).setImageResource(R.drawable.ico_select);
            ((ImageView) findViewById(R.id.ivgirl)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivlady)).setImageResource(R.drawable.background_trans);
            titleResId = R.string.choose_child;
        } else if (gender == FmodAudioPlayer.genderOptions.getGENDER_OPTION_GIRL()) {
            ((ImageView) findViewById(R.id.cb_gentleman)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivboy)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivgirl)).setImageResource(R.drawable.ico_select);
            ((ImageView) findViewById(R.id.ivlady)).setImageResource(R.drawable.background_trans);
            titleResId = R.string.choose_girl;
        } else if (gender == FmodAudioPlayer.genderOptions.getGENDER_OPTION_LADY()) {
            ((ImageView) findViewById(R.id.cb_gentleman)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivboy)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivgirl)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivlady)).setImageResource(R.drawable.ico_select);
            titleResId = R.string.choose_lady;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.boy:
                gender = FmodAudioPlayer.genderOptions.getGENDER_OPTION_BOY();
                updateSelection();
                break;
            case R.id.gentleman:
                gender = FmodAudioPlayer.genderOptions.getGENDER_OPTION_GENTMEN();
                updateSelection();
                break;
            case R.id.girl:
                gender = FmodAudioPlayer.genderOptions.getGENDER_OPTION_GIRL();
                updateSelection();
                break;
            case R.id.lady:
                gender = FmodAudioPlayer.genderOptions.getGENDER_OPTION_LADY();
                updateSelection();
                break;

            case R.id.ok:
                // The toast text is the title for the current selection, for example after tapping
                // girl it shows choose_girl.
                ToastUtils.showToast(getContext(), titleResId);
                ApplicationEx application = ApplicationEx.getInstance();
                SharedPreferences.Editor editor = application.getGenderPreference().edit();
                editor.putInt("com.voicechanger.gender", gender);
                // apply() writes to disk asynchronously, but the in-memory preference changes at
                // once, so a dialog built right after reads the new value.
                editor.apply();
                dismiss();
                break;
        }
    }
}
