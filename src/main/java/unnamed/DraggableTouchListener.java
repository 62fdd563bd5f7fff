/*
 * Lets a service drag a view it has added through the WindowManager, and reports taps, moves and
 * drops to a TouchCallback. Each event passes through onTouch first. On release, it hides the
 * target view and either posts a MessageHolder(1) on the default EventBus when the dragged view
 * overlaps the target, or calls onTouchEnd; the event then goes to a GestureDetector. That
 * detector's listener saves the window position on down and moves the window by the finger's raw
 * offset on every scroll. While scrolling it shows the target and marks it activated when
 * overlapped, and it turns single taps into onClick. Each move is clamped on both axes to plus or
 * minus half the difference between screen and view size.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class DraggableTouchListener implements View.OnTouchListener {

    /**
     * Shared with the WindowManager for dragView; moveView rewrites its x and y in place and
     * pushes it back.
     */
    private WindowManager.LayoutParams layoutParams;
    private GestureDetector gestureDetector;
    /**
     * Window position saved on each down event; every scroll offset is added to this start, not to
     * the previous move.
     */
    private float startY;
    private float startX;
    private View dragView;
    private Service service;
    private WindowManager windowManager;
    private TouchCallback callback;
    private View targetView;


    public DraggableTouchListener(Service service, WindowManager.LayoutParams layoutParams, View dragView, View targetView, TouchCallback callback) {
        this.gestureDetector = new GestureDetector(service, new DragGestureListener());
        this.service = service;
        this.layoutParams = layoutParams;
        this.dragView = dragView;
        this.targetView = targetView;
        this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        this.callback = callback;
    }

    private static Rect getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int left = location[0];
        int top = location[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    static void moveView(DraggableTouchListener s, float dx, float dy) {
        int y = (int) (s.startY + dy);
        // Half the free space on each axis: a 1080-px-wide screen and a 200-px-wide view give
        // xBounds 440, so x is clamped to -440..440.
        int xBounds = (int) ((((float) getWidthPixels(s.service)) - ((float) s.dragView.getWidth())) / 2.0f);
        int yBounds = (int) ((((float) getHeightPixels(s.service)) - ((float) s.dragView.getHeight())) / 2.0f);

        s.layoutParams.x = Math.min(Math.max((int) (s.startX + dx), -xBounds), xBounds);
        s.layoutParams.y = Math.min(Math.max(y, -yBounds), yBounds);

        // dragView must already be added to this WindowManager for the update to apply.
        s.windowManager.updateViewLayout(s.dragView, s.layoutParams);
        if (s.callback != null) {
            s.callback.onTouch(s.layoutParams.x, s.layoutParams.y);
        }

    }


    private boolean isOverTarget() {
        Rect rect1 = getViewRect(dragView);
        Rect rect2 = getViewRect(targetView);
        // True as soon as the rectangles overlap at all; intersect also shrinks rect2 to the
        // overlap, but rect2 is a fresh object used nowhere else.
        return rect2.contains(rect1) || rect2.intersect(rect1);
    }


    public boolean onTouch(View view, MotionEvent event) {
        // A release is handled before the detector sees it; the target is hidden on every
        // release while a callback is set.
        if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
            targetView.setVisibility(View.GONE);
            if (isOverTarget()) {
                EventBus.getDefault().post(new MessageHolder(1));
            } else {
                callback.onTouchEnd();
            }
        }
        // Because onDown returns true, the detector keeps receiving the rest of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    class DragGestureListener extends GestureDetector.SimpleOnGestureListener {

        private DragGestureListener() {
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            startX = layoutParams.x;
            startY = layoutParams.y;
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            targetView.setVisibility(View.VISIBLE);
            boolean overTarget = isOverTarget();
            // Haptic feedback fires only on entering the target, since activated still holds the
            // state from the previous move.
            if (overTarget && !targetView.isActivated()) {
                targetView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            targetView.setActivated(overTarget);
            // Raw screen coordinates are used because view-relative ones would shift as the window
            // moves under the finger.
            moveView(DraggableTouchListener.this, e2.getRawX() - e1.getRawX(), e2.getRawY() - e1.getRawY());
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            if (callback != null) {
                callback.onClick();
            }
            return super.onSingleTapUp(e);
        }
    }

    public static int getWidthPixels(Context context) {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels(Context context) {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics().heightPixels;
    }


    public interface TouchCallback {
        void onClick();

        void onTouch(int x, int y);

        void onTouchEnd();
    }

    /**
     * No-op callback; passing it still enables the release handling in onTouch, which runs only
     * when a callback is set.
     */
    public static class EmptyTouchCallback implements TouchCallback {
        @Override
        public void onClick() {

        }

        @Override
        public void onTouch(int x, int y) {

        }

        @Override
        public void onTouchEnd() {

        }
    }


}
