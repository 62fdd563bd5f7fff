/*
 * A TextureView that, once given an aspect ratio, measures itself to the largest box of that ratio
 * that fits the size its parent offers. With no ratio set, it takes the offered size unchanged.
 * setAspectRatio stores the ratio pair and requests a layout, and onMeasure reads that pair on the
 * next pass.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AutoFitTextureView extends TextureView {

    public AutoFitTextureView(Context context) {
        // Mask 6 sets bits 2 and 4, so attrs becomes null and defStyle becomes 0.
        this(context, null, 0, 6, (DefaultConstructorMarker) null);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet) {
        // Mask 4 keeps the given attrs and defaults only defStyle to 0.
        this(context, attributeSet, 0, 4, (DefaultConstructorMarker) null);
    }

    // Substitutes defaults for the arguments flagged in the mask
    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, (defaultsMask & 2) != 0 ? null : attrs, (defaultsMask & 4) != 0 ? 0 : defStyle);
    }

    /**
     * Both stay 0 until setAspectRatio is called, and a 0 in either one turns ratio fitting off.
     */
    private int ratioWidth;
    private int ratioHeight;

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (this.ratioWidth == 0 || this.ratioHeight == 0) {
            this.setMeasuredDimension(width, height);
        } else {
            // Example: offered 1080x1920 with ratio 4:3 gives 1080 < 1920*4/3 = 2560, so the width
            // stays and the height becomes 1080*3/4 = 810. Integer division rounds down.
            if (width < height * this.ratioWidth / this.ratioHeight) {
                this.setMeasuredDimension(width, width * this.ratioHeight / this.ratioWidth);
            } else {
                this.setMeasuredDimension(height * this.ratioWidth / this.ratioHeight, height);
            }
        }
    }

    public final void setAspectRatio(int width, int height) throws Throwable {
        // Zero is accepted and turns fitting off, because onMeasure treats a zero side as no
        // ratio.
        if (width >= 0 && height >= 0) {
            this.ratioWidth = width;
            this.ratioHeight = height;
            this.requestLayout();
        } else {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

    }
}
