/*
 * Shows a paged guide in a dialog with a transparent window background. onCreate binds a ViewPager
 * to a DotIndicatorPagerAdapter with a zoom-out page transform and a dots indicator, and the
 * adapter's click callback dismisses the dialog if it is showing. Both constructors start a Flurry
 * session and the two-argument one also makes the dialog uncancelable; onClick ends that session
 * after handling the ok view.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter.DotIndicatorPagerAdapter;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.view.ZoomOutPageTransformer;

public class GuideDialog extends BaseDialog implements View.OnClickListener {
    private ViewPager viewPager;


    private AgreeListener agreeListener;
    private Context context;

    public GuideDialog(@NonNull Context context) {
        super(context);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        FlurryAgent.onStartSession(ApplicationEx.getInstance());
    }

    public GuideDialog(@NonNull Context context, boolean flag) {
        super(context);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        // Back presses and outside touches no longer close the dialog, so it closes only through
        // dismiss calls such as the pager callback.
        this.setCancelable(false);
        FlurryAgent.onStartSession(ApplicationEx.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_guide);
        viewPager = findViewById(R.id.view_pager);
        DotsIndicator dotsIndicator = findViewById(R.id.dots_indicator);
        DotIndicatorPagerAdapter mPagerRvAdapter = new DotIndicatorPagerAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guarding on isShowing keeps a repeated click from dismissing an already closed
                // dialog.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        viewPager.setAdapter(mPagerRvAdapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        dotsIndicator.setViewPager(viewPager);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                this.dismiss();
                // The agree listener runs after dismiss, and the Flurry event is logged only when
                // a listener is present.
                if (agreeListener != null) {
                    agreeListener.agreeAction();

                    FlurryAgent.logEvent("GuideDialog----agree");
                }

                break;


        }
        // Runs for every view routed here, not just ok, ending the session the constructor
        // started.
        FlurryAgent.onEndSession(ApplicationEx.getInstance());
    }

    @Override
    public void show() {

        super.show();


    }


    public interface AgreeListener {
        void agreeAction();
    }


}
