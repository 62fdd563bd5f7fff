/*
 * A text view that shows icon glyphs by replacing its typeface with a font asset named in the
 * fiv_font attribute. It falls back to icomoon.ttf when the attribute is missing.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.view;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;


public class FontIconView extends AppCompatTextView {

    private static Map<String, Bitmap> fontCache = new HashMap<String, Bitmap>();

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray values = context.obtainStyledAttributes(attrs,
                R.styleable.FontIconView, 0, 0);

        try {
            // The font is loaded during construction, so glyphs render as soon as text is set.
            loadTypeface(context, values.getString(R.styleable.FontIconView_fiv_font));
        } finally {
            values.recycle();
        }
    }

    private void loadTypeface(Context context, String fontName) {
        fontName = fontName != null ? fontName : "icomoon" ;
        // ".ttf" is added to the name, so fiv_font must leave out the extension. A new Typeface is
        // created for each view, and a missing asset makes createFromAsset throw.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),fontName + ".ttf");
        this.setTypeface(typeface);
    }
}
