package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.flurry.android.FlurryAgent;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

/**
 * Asks for feedback; OK opens the feedback page (AdConfig.getUrl(3)) and records the time, which
 * RatingDialog reads to offer this at most once a day.
 */
public class FeedbackDialog extends ConfirmDialog {
    private int score;

    public FeedbackDialog(final Context context) {
        super(context);
        setTvTitle(R.string.feedback_tip);
        setOkClickListener(new OkClickListener() {
            @Override
            public void Ok() {
                // score is whatever setScore last set, or 0 if it never ran.
                FlurryAgent.logEvent("FeedbackDialog----score" + score);
                // Written only on OK, so cancelling does not restart the once-a-day limit.
                PreferenceStore.putLong("pref_key_last_feedback_time", System.currentTimeMillis());
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdConfig.getUrl(3))));
            }
        });
    }

    public void setScore(int score) {
        this.score = score;
    }
}
