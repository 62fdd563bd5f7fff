/*
 * Abstract full-screen-capable layout for an edit dialog whose header title, content container and
 * OK/cancel buttons come from inflated XML. Once inflation finishes it looks those children up and
 * inserts the view supplied by the subclass into the content container.
 */
package com.android.easyswipe.view;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ConfirmListener;

public abstract class SwipeEditDialog extends RelativeLayout {

    public LinearLayout contentLayout;

    public TextView titleView;

    public ConfirmListener dialogListener;

    public Button okButton, cancelButton;

    /**
     * Field initializers run right after the super constructor returns, so these resources come
     * from the context passed to any constructor.
     */
    public int itemSize = getResources().getDimensionPixelSize(R.dimen.angleitem_size);

    public String headerTitleFormat = getResources().getString(R.string.swipe_edit_header_title);

    public SwipeEditDialog(Context context) {
        this(context, null);
    }

    public SwipeEditDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeEditDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.swipe_edit_header_title);
        contentLayout = findViewById(R.id.swipe_edit_content);
        okButton = findViewById(R.id.swipe_edit_footer_ok);
        cancelButton = findViewById(R.id.swipe_edit_footer_cancel);
        // The layout must contain this content id, or contentLayout is null and this call throws;
        // createContentView runs after the lookups, so it may use titleView and the buttons.
        contentLayout.addView(createContentView());
    }

    /**
     * Only stores the listener, replacing any earlier one; nothing in this class invokes it.
     */
    public void setOnDialogListener(ConfirmListener listener) {
        this.dialogListener = listener;
    }

    /**
     * Called once per inflation; the returned view must not already have a parent, since addView
     * rejects one.
     */
    public abstract View createContentView();

    // Consume every touch so it does not reach the views underneath.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}
