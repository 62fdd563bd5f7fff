/*
 * Asks the user for a star rating and sends them on according to the score. A change listener on
 * the bar snaps half stars to whole ones and enables OK only when at least one star is set.
 * Pressing OK with five stars sends the user to the app's Play Store page. With fewer stars it
 * opens a FeedbackDialog, at most once for each day stored in preferences. An animating flag sends
 * clicks down a separate path that stops the animator and sets the stars. An analytics session
 * runs from onCreate until dismiss.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.flurry.android.FlurryAgent;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

public class RatingDialog extends Dialog implements DialogInterface.OnCancelListener,
        View.OnClickListener {

    private RatingListener listener;
    private Button okButton;
    private Button cancelButton;
    private RatingBar ratingBar;
    private ImageView handImage;
    private View rootLayout;
    private View ratingLayout;
    private View buttonLayout;
    private View titleLayout;
    /**
     * While true, onClick handles clicks through its first switch, which clears this flag before
     * the normal handling runs.
     */
    private boolean animating = false;
    private ObjectAnimator animator;
    private Context context;

    int stage = 1;
    public interface RatingListener {

        void onRatingFive();

        void onOk();

        void onCancel();

    }

    public RatingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, R.layout.dialog_rating, null);
        // The content is as wide as the screen less 32 dp, leaving a margin on each side.
        int width = ScreenUtils.getScreenWidth() - CommonUtils.dpToPx(context, 32);
        setContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        bindViews();
        bindListeners();
        // Ended in dismiss, so each shown dialog holds one open session until it closes.
        FlurryAgent.onStartSession(context);
    }

    private void bindViews() {
        okButton = findViewById(R.id.ok_button);
        cancelButton = findViewById(R.id.cancel_button);
        ratingBar = findViewById(R.id.rb_stars);
        handImage = findViewById(R.id.iv_hand);
        rootLayout = findViewById(R.id.layout_root);
        buttonLayout = findViewById(R.id.layout_button);
        titleLayout = findViewById(R.id.layout_title);
        ratingLayout = findViewById(R.id.layout_rating);
        // Setting zero stars below does not call the change listener, so OK starts disabled here.
        okButton.setBackgroundResource(R.drawable.background_buttton_unable);
        okButton.setEnabled(false);
    }

    private void bindListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        ratingBar.setOnClickListener(this);
        handImage.setOnClickListener(this);
        buttonLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        ratingLayout.setOnClickListener(this);
        setOnCancelListener(this);
        setCanceledOnTouchOutside(false);
        // With touch outside and cancel both disabled, the OK and cancel buttons are the user's
        // usual way out.
        setCancelable(false);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Takes the tenths digit of the rating. For example, 3.5 gives (int) 35 % 10 = 5,
                // so the bar is reset to Math.round(3.5) = 4. That call fires this listener again
                // with 4.0, whose digit is 0, so the snapping stops there.
                int normalize = (int) (rating * 10) % 10;
                if (normalize > 0) {
                    RatingDialog.this.ratingBar.setRating(Math.round(rating));
                }
                // Any rating above zero enables OK, which is why the initial zero rating leaves it
                // disabled.
                if(rating > 0){

                    okButton.setBackgroundResource(R.drawable.background_buttton_agree);
                    okButton.setEnabled(true);

                }else{

                    okButton.setBackgroundResource(R.drawable.background_buttton_unable);
                    okButton.setEnabled(false);
                }
            }
        });

        // This call comes after setOnCancelListener(this), so this listener is the one the dialog
        // keeps, and a cancel is forwarded to the RatingListener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // Zero stars is the state bindViews renders as a disabled OK button.
        ratingBar.setRating(0);
    }


    public void setListener(RatingListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        // Tapping the hand stops the animator and sets five stars. OK is ignored. Cancel resets
        // the rating and then falls through to the normal cancel case below. Any other view resets
        // the rating and stops there.
        if (animating) {
            switch (v.getId()) {
                case R.id.iv_hand:
                    animating = false;
                    if (animator != null) {
                        animator.cancel();
                    }
                    ratingBar.setRating(5);
                    return;
                case R.id.ok_button:
                    return;
                case R.id.cancel_button:
                    animating = false;
                    resetRating();
                    break;
                default:
                    animating = false;
                    resetRating();
                    return;
            }
        }
        switch (v.getId()) {
            case R.id.ok_button:
                FlurryAgent.logEvent("RatingDialog----OkClick");
                float rating = ratingBar.getRating();
                // Ratings are snapped to whole stars, so above 4 means exactly five.
                if (rating > 4) {
                    if (listener != null) {
                        listener.onRatingFive();
                    }
                    try {
                        String packageName = getContext().getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, GooglePlayUri.getGooglePlay(packageName));
                        // Aims the intent at the Play Store app directly. If starting it throws,
                        // the catch block sends the same URI without a target class, so the system
                        // picks a handler.
                        intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        getContext().startActivity(intent);
                        System.gc();
                    } catch (Exception e) {
                        final String appPackageName =
                                getContext().getPackageName(); // getPackageName() from Context or Activity object
                        Intent intent = new Intent(Intent.ACTION_VIEW, GooglePlayUri.getGooglePlay(appPackageName));
                        getContext().startActivity(intent);
                    }
                } else {
                    if (listener != null) {
                        listener.onOk();
                    }

                    // -1 means no feedback time is stored, and then the feedback dialog is shown.
                    long lastFeedbackTime = PreferenceStore.getLong("pref_key_last_feedback_time", -1);

                    if (lastFeedbackTime == -1 || !CommonUtils.isToday(lastFeedbackTime)) {
                        FeedbackDialog feedbackDialog = new FeedbackDialog(context);
                        feedbackDialog.setScore(Math.round(rating));
                        feedbackDialog.show();
                    }
                }
                // Reached by both branches; dismiss also ends the analytics session.
                dismiss();
                break;
            case R.id.cancel_button:

                if (listener != null) {
                    listener.onCancel();
                }

                FlurryAgent.logEvent("RatingDialog----CancelClick");
                dismiss();

                break;
        }
    }

    @Override
    public void show() {
        super.show();

    }

    /**
     * Setting one star passes through the change listener, which enables OK.
     */
    private void resetRating() {
        if (animator != null) {
            animator.cancel();
        }
        ratingBar.setRating(1);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        FlurryAgent.onEndSession(context);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LogUtils.e("RatingDialog", "onCancel");
    }
}
