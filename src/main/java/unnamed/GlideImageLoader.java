package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide 4 front for the app's image views: plain loads and a blurred background.
 */
public class GlideImageLoader {
    private final RequestManager requestManager;

    private GlideImageLoader(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * Glide.with binds the requests to the lifecycle of the given context: an Activity's stops and
     * clears them, the application context's does not.
     */
    public static GlideImageLoader with(Context context) {
        return new GlideImageLoader(Glide.with(context));
    }

    public RequestBuilder<Drawable> load(String url, boolean cacheToDisk) {
        // DiskCacheStrategy.ALL writes both the fetched data and the decoded result to disk; NONE
        // writes neither, so each load with false fetches the url again.
        return requestManager.load(url).diskCacheStrategy(cacheToDisk ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE);
    }

    public RequestBuilder<Drawable> loadForBlur(@DrawableRes int resId) {
        // Every blurred load shares one cache key, because all BlurTransformation instances are
        // equal.
        return requestManager.load(resId).transform(new BlurTransformation());
    }

    /**
     * Box blur (radius 4, two passes) of the image shrunk to an eighth.
     */
    private static class BlurTransformation extends BitmapTransformation {
        private static final int SCALE = 8, RADIUS = 4;

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // The result stays at least 1x1 for images under 8 pixels a side; e.g. 1080x1920
            // becomes 135x240. outWidth and outHeight are not used, so the output is always an
            // eighth of the source.
            int w = Math.max(1, toTransform.getWidth() / SCALE), h = Math.max(1, toTransform.getHeight() / SCALE);
            // The copy is a mutable ARGB_8888 bitmap, which setPixels needs and which matches the
            // ARGB unpacking in blur.
            Bitmap bitmap = Bitmap.createScaledBitmap(toTransform, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // Each pass runs horizontally, then vertically; two passes of a box blur give a
            // smoother falloff than one.
            for (int pass = 0; pass < 2; pass++) {
                pixels = blur(pixels, w, h, 1, w);
                pixels = blur(pixels, w, h, w, 1);
            }
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        }

        // One direction: step is the distance between neighbours, lineStep between lines.
        private static int[] blur(int[] in, int w, int h, int step, int lineStep) {
            // Horizontal: step 1 and lineStep w. Vertical: step w and lineStep 1. The window is
            // clipped at the edges, so n runs from 5 up to 9 and is never 0, since k = i is always
            // inside.
            int[] out = new int[in.length];
            int lines = step == 1 ? h : w, length = step == 1 ? w : h;
            for (int line = 0; line < lines; line++) {
                int base = line * lineStep;
                for (int i = 0; i < length; i++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
                        int p = in[base + k * step];
                        // The unsigned shift keeps alpha in 0..255 instead of sign-extending.
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                    }
                    out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
            return out;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Glide uses this string as the disk cache key; it must change whenever SCALE, RADIUS
            // or the passes change, or old blurred results come back from disk.
            messageDigest.update("GlideImageLoader.BlurTransformation".getBytes());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlurTransformation;
        }

        @Override
        public int hashCode() {
            return BlurTransformation.class.hashCode();
        }
    }
}
