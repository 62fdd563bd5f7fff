/*
 * Supplies the pages of a ViewPager guide, where each of four pages pairs a text string from
 * guideItems with an image from imageItems at the same index, inflated into one layout. The click
 * listener passed to the constructor is attached to every page's close icon, so the host decides
 * what closing does. Pages are inflated and added to the container on demand and removed when the
 * pager discards them. The page view itself serves as the pager's key object.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import java.util.Arrays;
import java.util.List;

public class DotIndicatorPagerAdapter extends PagerAdapter {
    private View.OnClickListener clickListener;

    /**
     * Wraps one resource id; the same holder serves string ids in guideItems and drawable ids in
     * imageItems.
     */
    static class GuideResource {
        private final int resId;

        private GuideResource(int resId) {
            this.resId = resId;
        }
    }

    private static final List<GuideResource> guideItems = Arrays.asList(
            new GuideResource(R.string.guide1),
            new GuideResource(R.string.guide2),
            new GuideResource(R.string.guide3),
            new GuideResource(R.string.guide4));

    private static final List<GuideResource> imageItems = Arrays.asList(

            new GuideResource(R.drawable.bg_howtouse1),
            new GuideResource(R.drawable.bg_howtouse2),
            new GuideResource(R.drawable.bg_howtouse3),
            new GuideResource(R.drawable.bg_howtouse4));

    public DotIndicatorPagerAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view as its key, so an identity comparison matches a
        // view to its page.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.layout_pager_item, container, false);
        TextView textView = view.findViewById(R.id.tv_guide);
        ImageView imageView = view.findViewById(R.id.iv_guide);

        ImageView iv_close = view.findViewById(R.id.iv_close);
        // Every page's close icon shares the one listener given to the constructor; a null
        // listener leaves the icon without a click action.
        iv_close.setOnClickListener(clickListener);

        // Both lists hold four entries and getCount uses the size of guideItems, so positions 0 to
        // 3 index both lists.
        textView.setText(guideItems.get(position).resId);
        imageView.setImageResource(imageItems.get(position).resId);
        // The page must be added to the container here, because destroyItem removes the same view
        // later.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return guideItems.size();
    }
}
