/*
 * A VideoView that measures the platform way on API 28 and later. On older versions it sizes
 * itself from a video width and height given through setSizeW and setSizeH. It fits that video
 * ratio into the parent's measure specs. If the view is rotated by a quarter turn, it then
 * recomputes the box from the spec width. Until both sizes are above 0, it keeps the default size
 * taken from the specs.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.video;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

public class PlayView extends VideoView {
    /**
     * Video size in pixels. A 0 means unknown and leaves the measured size at the spec defaults.
     */
    private int sizeW = 0;
    private int sizeH = 0;

    public PlayView(Context context) {
        super(context);
    }

    public PlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PlayView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (Build.VERSION.SDK_INT >= 28) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int videoW = sizeW;
        int videoH = sizeH;
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY, and the video size for
        // UNSPECIFIED.
        int widthSize = getDefaultSize(videoW, widthMeasureSpec);
        int heightSize = getDefaultSize(videoH, heightMeasureSpec);
        // w and h keep these spec-based sizes for the rotation step below, while widthSize and
        // heightSize are fitted to the video.
        int w = getDefaultSize(videoW, widthMeasureSpec);
        int h = getDefaultSize(videoH, heightMeasureSpec);
        if (videoW > 0 && videoH > 0) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
                // Cross-multiplying compares the two ratios without division. If the video is
                // narrower than the box, the width shrinks; if it is wider, the height shrinks;
                // equal ratios keep both. Example: box 1000x1000 and video 400x300 give 400*1000 >
                // 1000*300, so the height becomes 1000*300/400 = 750.
                if (videoW * heightSize < widthSize * videoH) {
                    widthSize = heightSize * videoW / videoH;
                } else if (videoW * heightSize > widthSize * videoH) {
                    heightSize = widthSize * videoH / videoW;
                }
            } else if (widthMode == MeasureSpec.EXACTLY) {
                //根据宽度，按比例，计算高度
                int height = widthSize * videoH / videoW;
                if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
                    height = heightSize;
                }
                heightSize = height;
            } else if (heightMode == MeasureSpec.EXACTLY) {
                int width = heightSize * videoW / videoH;
                if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
                    width = widthSize;
                }
                widthSize = width;
            } else {
                // Neither side is exact, so it starts from the video size. It then scales down to
                // fit an AT_MOST height, and after that an AT_MOST width, each step keeping the
                // video ratio.
                int width = videoW;
                int height = videoH;
                if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
                    width = heightSize * videoW / videoH;
                    height = heightSize;
                }
                if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
                    width = widthSize;
                    height = videoH * widthSize / videoW;
                }
                widthSize = width;
                heightSize = height;
            }
        }
        // Starts from the fitted size, which only a quarter-turn rotation changes.
        int measuredWidth = widthSize;
        int measuredHeight = heightSize;
        // A quarter turn (90, 270, -90, ...) takes this path; 0 and 180 keep the size. Example:
        // exact spec 1080x1920 and video 1920x1080 give 1080x607 above, then 1921x1080 here.
        if (getRotation() % 180.0f != 0.0f && getRotation() % 90.0f == 0.0f) {
            // In each branch one side is set to the spec width w. The other side comes from the
            // fitted widthSize and heightSize by the float formula shown, then is truncated to
            // int.
            if (w < h) {
                if (widthSize > heightSize) {
                    measuredWidth = (int) ((float) widthSize * w / heightSize);
                    measuredHeight = w;
                } else {
                    measuredWidth = w;
                    measuredHeight = (int) ((float) heightSize * widthSize / w);
                }
            } else if (widthSize > heightSize) {
                measuredWidth = w;
                measuredHeight = (int) ((float) heightSize * widthSize / w);
            } else {
                measuredWidth = (int) ((float) widthSize * w / heightSize);
                measuredHeight = w;
            }
        }
        // 设置播放器宽高
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public int getSizeH() {
        return sizeH;
    }

    /**
     * Setting a size does not request a layout. The new value takes effect on the next measure
     * pass.
     */
    public void setSizeH(int sizeH) {
        this.sizeH = sizeH;
    }

    public int getSizeW() {
        return sizeW;
    }

    public void setSizeW(int sizeW) {
        this.sizeW = sizeW;
    }
}
