package unnamed;

import android.graphics.drawable.GradientDrawable;

/**
 * Gradient drawable that remembers the last color set on it.
 */
public class ColoredGradientDrawable extends GradientDrawable {

    private int color;

    @Override
    public void setColor(int argb) {
        super.setColor(argb);
        // The value is stored after the superclass applies it, so the field matches what is drawn.
        color = argb;
    }
}
