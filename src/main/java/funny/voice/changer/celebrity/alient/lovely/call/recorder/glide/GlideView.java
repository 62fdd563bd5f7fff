/*
 * A RelativeLayout that inflates a layout holding a main image view and a shape image view. It
 * reads an integer scale type from its styled attributes and shows pictures either from a URL
 * through GlideImageLoader or from a drawable resource. Every constructor runs init, which must
 * finish before setScaleType or showImage can do anything, because both return early while
 * imageView is still null.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.glide;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import unnamed.GlideImageLoader;

public class GlideView extends RelativeLayout {

    private ImageView imageView;
    private ImageView shapeImageView;
    private Context context;

    public GlideView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public GlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public GlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        // The one-argument constructor passes null attrs, so every lookup on this TypedArray
        // returns its default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlideView, 0, 0);

        try {
            // Index 0 of the GlideView styleable; when it is absent the default 1 selects FIT_XY.
            int scaleType = a.getInt(0, 1);
            LayoutInflater.from(context).inflate(R.layout.layout_glide_view, this);
            imageView = findViewById(R.id.imageView);
            shapeImageView = findViewById(R.id.iv_shape);
            // This runs after findViewById, because setScaleType does nothing while imageView is
            // null.
            setScaleType(scaleType);
        } finally {
            // Recycling in finally returns the TypedArray even if inflation throws.
            a.recycle();
        }
    }

    /**
     * Maps 0 to 7, in order, onto MATRIX, FIT_XY, FIT_START, FIT_CENTER, FIT_END, CENTER,
     * CENTER_CROP and CENTER_INSIDE; for example 6 gives CENTER_CROP. Any other value leaves the
     * current scale type unchanged.
     */
    public void setScaleType(int scaleType) {
        if (imageView == null) {
            return;
        }
        switch (scaleType) {
            case 0:
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                break;
            case 1:
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case 2:
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                break;
            case 3:
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case 4:
                imageView.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case 5:
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case 6:
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case 7:
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            default:
                break;
        }
    }

    /**
     * NOTE 加载url图片，不缓存
     *
     * @param url url
     */
    public void showImage(String url) {
        // Delegates with cacheToDisk false.
        showImage(url, false);
    }

    /**
     * NOTE 加载url图片，是否缓存
     *
     * @param url            url
     * @param cacheToDisk cacheToDisk
     */
    public void showImage(String url, boolean cacheToDisk) {
        // The loader needs both the view and the context stored by init; if either is missing, the
        // call is silently ignored.
        if (imageView != null && context != null) {
            GlideImageLoader.with(context).load(url, cacheToDisk).into(imageView);
        }
    }

    /**
     * NOTE 加载本地图片
     *
     * @param resId resId
     */
    public void showImage(int resId) {
        if (imageView != null) {
            // Sets the resource directly on the view and bypasses GlideImageLoader.
            imageView.setImageResource(resId);
        }
    }

}
