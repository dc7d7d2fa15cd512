package com.velmera.adx.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Description: An overlay View that receives MotionEvents and, based on percentage regions of its own size,
 * distinguishes single taps inside the click region from drag-out gestures.
 * Recognized interactions are forwarded to the {@link Listener}.
 */
public class RegionClickView extends RelativeLayout {

    /** Callbacks for recognized click and drag-out interactions */
    public interface Listener {
        void onClick();

        /** Triggered on every move once the trigger distance has been exceeded; dx, dy are the signed offsets from the touch-down point.*/
        void onGesture(float dx, float dy);
    }

    /** Clickable area (relative to the view, percentage) */
    private float clickLeftPercent, clickTopPercent, clickRightPercent, clickBottomPercent;
    private boolean enableClick;

    /** Whether to enable gestures and their edges (percentage) and trigger distances (dp). */
    private boolean enableGesture;
    private Rect clickRect = new Rect();
    private Rect gestureRect = new Rect();
    private float gestureLeftPercent, gestureTopPercent, gestureRightPercent, gestureBottomPercent;
    private int gestureTriggerDistance;
    private float downX, downY;
    private boolean isClickCandidate = false;
    private boolean isGestureCandidate = false;
    private boolean gestureTriggered = false;
    private Listener listener;

    public RegionClickView(Context context) {
        super(context);
        init();
    }

    public RegionClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RegionClickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Make the view clickable */
    private void init() {
        // Being clickable lets the RelativeLayout fallback in onTouchEvent consume touches even
        // when both click and drag are disabled.
        setClickable(true);
    }

    /**
     * Set your region parameters (percentages of the view size).
     * @param enableClick Whether click is enabled
     * @param clickLeft Click monitoring area
     * @param enableGesture Whether to enable drag out
     * @param gestureLeft Drag out monitoring area
     * @param gestureTriggerDistance Drag out trigger distance
     */
    public void setRegionParams(
            boolean enableClick,
            float clickLeft,
            float clickTop,
            float clickRight,
            float clickBottom,
            boolean enableGesture,
            float gestureLeft,
            float gestureTop,
            float gestureRight,
            float gestureBottom,
            int gestureTriggerDistance) {
        this.enableClick = enableClick;
        this.clickLeftPercent = clickLeft;
        this.clickTopPercent = clickTop;
        this.clickRightPercent = clickRight;
        this.clickBottomPercent = clickBottom;
        this.enableGesture = enableGesture;
        this.gestureLeftPercent = gestureLeft;
        this.gestureTopPercent = gestureTop;
        this.gestureRightPercent = gestureRight;
        this.gestureBottomPercent = gestureBottom;
        this.gestureTriggerDistance = gestureTriggerDistance;
        // Region rects are built from getWidth() and getHeight() in a posted task, so a pending
        // layout can size the view first. They are built only here, so a later size change keeps
        // the old pixel bounds.
        post(this::computeRegions);
    }

    /** Calculate click and drag out monitoring areas */
    private void computeRegions() {
        int w = getWidth(), h = getHeight();
        // Percentages run from 0 to 100 and are truncated to whole pixels. At a width of 1080,
        // clickLeft 12.5 gives 135 and clickRight 87.5 gives 945.
        clickRect.set(
                (int) (w * clickLeftPercent / 100f),
                (int) (h * clickTopPercent / 100f),
                (int) (w * clickRightPercent / 100f),
                (int) (h * clickBottomPercent / 100f));
        if (enableGesture) {
            gestureRect.set(
                    (int) (w * gestureLeftPercent / 100f),
                    (int) (h * gestureTopPercent / 100f),
                    (int) (w * gestureRightPercent / 100f),
                    (int) (h * gestureBottomPercent / 100f));
        }
    }

    /** Convert dp to px */
    private int dp2px(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** Set the listener */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Process click and drag out gestures */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableClick && !enableGesture) {
            return super.onTouchEvent(ev);
        }
        // getAction() is not masked, so extra-finger pointer down and up events match no case and
        // are consumed by the final return. ACTION_CANCEL also lands there without clearing state;
        // the next ACTION_DOWN resets it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Rect.contains treats right and bottom as exclusive. A down outside the click
                // rect can still start a drag inside the gesture rect.
                isClickCandidate = enableClick && clickRect.contains((int) downX, (int) downY);
                // A drag must start inside the gesture rect.
                isGestureCandidate = enableGesture && gestureRect.contains((int) downX, (int) downY);
                gestureTriggered = false;
                // Returning false here means the view gets no MOVE or UP for this touch sequence.
                return isClickCandidate || isGestureCandidate;

            case MotionEvent.ACTION_MOVE:
                // Because gestureTriggered is checked here, onGesture fires only once per touch
                // sequence, on the move that first crosses the threshold.
                if (isGestureCandidate && !gestureTriggered) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // The threshold is in dp, and either axis alone is enough. 20 dp at density
                    // 2.75 gives (int)(55 + 0.5) = 55 px, so a 56 px move sideways triggers.
                    if (Math.abs(dx) > dp2px(gestureTriggerDistance) ||
                            Math.abs(dy) > dp2px(gestureTriggerDistance)) {
                        gestureTriggered = true;
                        isClickCandidate = false;
                    }
                    if (gestureTriggered && listener != null) {
                        listener.onGesture(dx, dy);
                    }
                }
                return true; // The event is consumed.
            case MotionEvent.ACTION_UP:
                // The click fires on release wherever the finger lifts, provided the down was
                // inside the click rect and no drag triggered.
                if (isClickCandidate && !gestureTriggered && listener != null) {
                    listener.onClick();
                    return true;
                }
                return true; // The event is consumed.
        }
        return true;
    }

}
