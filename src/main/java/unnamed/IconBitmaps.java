/*
 * Draws a Bitmap or Drawable centered into a new square ARGB_8888 bitmap whose side comes from
 * R.dimen.app_icon_size. The Bitmap overload returns its input if it already has that size;
 * otherwise it wraps the input in a BitmapDrawable and passes it to the Drawable overload. The
 * Drawable overload sets the sizes on its first call and draws through one static Canvas. It locks
 * on that canvas so concurrent calls cannot swap its target bitmap.
 */
package unnamed;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

/**
 * 创建App的ICON
 *
 */
public class IconBitmaps {

    private static int iconWidth = -1;
    private static int iconHeight = -1;
    private static int bitmapWidth = -1;
    private static int bitmapHeight = -1;

    private static final Paint blurPaint = new Paint();
    private static final Paint warnPaint = new Paint();
    private static final Paint alertPaint = new Paint();
    private static final Paint greyPaint = new Paint();
    private static final Rect savedBounds = new Rect();

    private static final Canvas drawCanvas = new Canvas();

    /**
     * Returns the bitmap itself if it already has the icon size, otherwise redraws it
     * as an icon sized bitmap.
     */
    public static Bitmap createIconBitmap(Bitmap sourceBitmap, Context context) {

        // Read without the lock; until a Drawable call has run initialize this is -1, so no bitmap
        // matches and it falls through to the path that initializes.
        int width = bitmapWidth;
        int height = bitmapHeight;
        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();
        if (sourceWidth == width && sourceHeight == height) {
            // return same size bitmap
            return sourceBitmap;
        } else {
            // Create a bitmap drawable so we use the appropriate density when
            // drawing it
            Resources resources = context.getResources();
            // Wrapping with the Resources gives the drawable the screen density, so its intrinsic
            // size is scaled to it.
            return createIconBitmap(
                    new BitmapDrawable(resources, sourceBitmap), context);
        }

    }


    /**
     * Creates a new icon bitmap with the drawable drawn centered in it.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        // The shared canvas and savedBounds are static, so each whole draw must run under this
        // lock.
        synchronized (drawCanvas) {
            // Lazy load
            if (iconWidth == -1) {
                // initialize sets all four sizes together, so checking iconWidth alone is enough.
                initialize(context);
            }

            int width = iconWidth;
            int height = iconHeight;

            // ensure the drawable has the correct density settings
            if (icon instanceof PaintDrawable) {
                // The PaintDrawable's intrinsic size is set to the icon size so it fills the
                // target area.
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                // Ensure the bitmap has a density.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // A bitmap with no density gets the display's density, so its intrinsic size is
                // scaled for the screen.
                if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();

            // Only a larger source is shrunk, keeping its aspect ratio: with a 96 px icon, a
            // 200x100 source becomes 96x48, and a square 200x200 one stays 96x96. A smaller
            // source, such as 50x30, skips this and is stretched to the full 96x96.
            if (sourceWidth > 0 && sourceHeight > 0 &&
                    (width < sourceWidth || height < sourceHeight)) {
                // There are intrinsic sizes.
                if (sourceWidth > sourceHeight) {
                    // For a wide icon we scale the height.
                    height = (int) (width / ((float) sourceWidth / sourceHeight));
                } else if (sourceHeight > sourceWidth) {
                    // For a tall icon we scale the width.
                    width = (int) (height * ((float) sourceWidth / sourceHeight));
                }
            }

            int textureWidth = bitmapWidth;
            int textureHeight = bitmapHeight;

            final Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight,
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = drawCanvas;
            canvas.setBitmap(bitmap);

            // Centers the icon, e.g. a 96x48 icon in a 96 px bitmap gets left 0 and top (96-48)/2
            // = 24.
            final int left = (textureWidth - width) / 2;
            final int top = (textureHeight - height) / 2;

            // The drawable's own bounds are saved and restored, so the caller's drawable keeps the
            // bounds it had.
            savedBounds.set(icon.getBounds());
            icon.setBounds(left, top, left + width, top + height);
            icon.draw(canvas);
            icon.setBounds(savedBounds);
            // Detaching the bitmap keeps the shared canvas from holding on to the returned bitmap.
            canvas.setBitmap(null);

            return bitmap;
        }
    }

    // Helper methods.
    private static void initialize(Context context) {
        final Resources resources = context.getResources();
        final float density = resources.getDisplayMetrics().density;

        // getDimension returns pixels as a float; the cast truncates it, and the icon and the
        // output bitmap share that one size.
        int size = (int) resources.getDimension(R.dimen.app_icon_size);
        iconWidth = iconHeight = size;
        bitmapWidth = bitmapHeight = size;

        // The blur radius is 5 dp turned into pixels, e.g. 15 px at density 3.
        blurPaint.setMaskFilter(new BlurMaskFilter(5 * density, BlurMaskFilter.Blur.NORMAL));

        warnPaint.setColor(0xFFFFC300);
        alertPaint.setColor(0xFFFF8E00);

        final ColorMatrix colorMatrix = new ColorMatrix();
        // A saturation of 0.2 keeps a fifth of the color; alpha 0x88 is 136 of 255, about 53 %
        // opaque.
        colorMatrix.setSaturation(0.2f);
        greyPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        greyPaint.setAlpha(0x88);
    }

    static int[] colors = {
            Color.RED, Color.GREEN, Color.BLUE
    };
    static int colorIndex = 0;

    static {
        // Every draw on the shared canvas drops DITHER_FLAG and adds FILTER_BITMAP_FLAG, so
        // bitmaps are filtered when scaled.
        drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }
}
