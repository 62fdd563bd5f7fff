/*
 * A title bar that builds its children by inflating one of two layouts into itself, chosen by a
 * styled boolean. It then looks up the back icon, the title text and image, the save row and the
 * right-side card, and reads the title, colors and icon glyph names from XML attributes. The
 * setters switch which title view is shown, reveal the save row or the right card when a listener
 * is attached, and change images and colors. They need child views that are created only when an
 * attribute set is given.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;


public class ActionBar extends RelativeLayout {

    FontIconView backIcon;
    ImageView titleImg, rightImg;
    TextView titleText, rightText;
    private CardView rightCard;
    private LinearLayout saveLayout;
    private FontIconView saveIcon;
    String iconFontRight;
    String iconFontLeft;

    public ActionBar(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // With no attribute set, nothing is inflated and every view field stays null.
        if (attrs != null) {
            // The numbers passed to values are indices into R.styleable.ActionBarView and must
            // follow that array's order.
            TypedArray values = context.obtainStyledAttributes(attrs,
                    R.styleable.ActionBarView, 0, 0);
            // try/finally recycles the TypedArray even if a lookup or cast below throws.
            try {
                // choose the full-line layout variant
                boolean isFullLine = values.getBoolean(R.styleable.ActionBarView_ab_line_full, false);
                if (isFullLine) {
                    LayoutInflater.from(context).inflate(R.layout.layout_action_bar_full_line, this);

                } else {
                    LayoutInflater.from(context).inflate(R.layout.layout_action_bar, this);
                }
                // Both layout variants must define these ids with these view types, or the casts
                // fail or the fields come back null.
                backIcon = (FontIconView) findViewById(R.id.imgReturn);
                titleText = (TextView) findViewById(R.id.txtTitle);
                titleImg = (ImageView) findViewById(R.id.titleimg);
                saveLayout = (LinearLayout) findViewById(R.id.layout_save);
                saveIcon = (FontIconView) findViewById(R.id.fiv_save);
                rightCard = (CardView) findViewById(R.id.fiv_right);
                rightImg = (ImageView) findViewById(R.id.iv_right);
                rightText = (TextView) findViewById(R.id.tv_right);
                String title = values.getString(R.styleable.ActionBarView_ab_title);
                //set title text
                titleText.setText(title);
                //set title color
                int colorTextTitle = values.getColor(R.styleable.ActionBarView_ab_title_color, getResources().getColor(R.color.color_2E000000));
                titleText.setTextColor(colorTextTitle);
                // When ab_back_color is absent, the back icon defaults to the same color resource
                // as the title.
                int colorIconBack = values.getColor(R.styleable.ActionBarView_ab_back_color, getResources().getColor(R.color.color_2E000000));
                backIcon.setTextColor(colorIconBack);
                iconFontLeft = values.getString(R.styleable.ActionBarView_ab_icon_left);
                iconFontRight = values.getString(R.styleable.ActionBarView_ab_icon_right);
                // Example: a set left icon with an unset right icon makes right equal left. An
                // unset left icon gives both the arrow glyph, even if right was set. When both are
                // set, both are kept.
                if (iconFontLeft != null && iconFontRight == null) {
                    iconFontRight = iconFontLeft;
                } else if (iconFontLeft == null) {
                    iconFontLeft = this.getResources().getString(R.string.icon_arrow);
                    iconFontRight = this.getResources().getString(R.string.icon_arrow);
                }
            } finally {
                // After recycle the array goes back to the framework and must not be read again.
                values.recycle();
            }
        }
    }

    public void setBackImg(String language) {
        if ("ar".equals(language) || "fa".equals(language)) {
            backIcon.setText(R.string.icon_arrow);
        } else {
            backIcon.setText(R.string.icon_arrow);
        }
    }

    public void setBackImg(int res) {
        backIcon.setText(res);
    }

    /**
     * Showing the text hides the image, so only one title view is visible at a time.
     */
    public void setTitle(String text) {
        titleText.setVisibility(VISIBLE);
        titleText.setText(text);
        titleImg.setVisibility(GONE);
    }

    public void setTitle(int strRes) {
        titleText.setVisibility(VISIBLE);
        titleText.setText(strRes);
        titleImg.setVisibility(GONE);
    }

    /**
     * The right card becomes visible only when a listener is given. setRightRes changes its image
     * and text color but not its visibility.
     */
    public void setRight(OnClickListener l) {
        rightCard.setVisibility(VISIBLE);
        rightCard.setOnClickListener(l);
    }

    public void setRightRes(int res, int textColor) {
        rightImg.setImageResource(res);
        rightText.setTextColor(textColor);
    }

    /**
     * The reverse of setTitle: it hides the text and shows the image.
     */
    public void setTitleImg(int imgRes) {
        titleText.setVisibility(GONE);
        titleImg.setImageResource(imgRes);
        titleImg.setVisibility(VISIBLE);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        backIcon.setOnClickListener(listener);
    }

    public void setOnSaveClickListener(OnClickListener listener) {
        saveLayout.setVisibility(VISIBLE);
        // The listener goes on the save icon rather than the whole row, so taps elsewhere in the
        // revealed row are not handled here.
        saveIcon.setOnClickListener(listener);

    }

}
