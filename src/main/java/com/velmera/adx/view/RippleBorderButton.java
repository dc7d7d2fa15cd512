/*
 * Draws a translucent rounded button with centred text, a border and two rings that grow outward
 * and fade. onMeasure enlarges whatever size is offered by RIPPLE_DISTANCE on each side, and
 * onSizeChanged insets mButtonRect by that margin. onDraw places the rings from wall-clock time
 * elapsed since mStartTime, so the ValueAnimator's own values are never read; it only repeats
 * forever and forces a redraw on each update. The animation starts on attach and is cancelled on
 * detach.
 */
package com.velmera.adx.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * A translucent rounded button with a white border and two rings that grow outward from it and
 * fade. The view is larger than the button by RIPPLE_DISTANCE pixels on every side to leave room
 * for the rings.
 */
public class RippleBorderButton extends FrameLayout {

    /**
     * Serves as both the animator's repeat period and the start delay of the second ring behind
     * the first.
     */
    private static final long RIPPLE_INTERVAL = 400;
    /**
     * How long one ring stays visible while it travels outward and fades to transparent.
     */
    private static final long RIPPLE_DURATION = 800;
    /**
     * Distance in pixels a ring travels, and also the margin added around the button.
     */
    private static final float RIPPLE_DISTANCE = 66;
    private static final float BORDER_WIDTH = 4.0f;
    private static final int BORDER_COLOR = Color.WHITE;
    private static final int BUTTON_COLOR = Color.argb(104, 60, 60, 60);

    private static final float RIPPLE_WIDTH = 4.0f;
    private static final int RIPPLE_COLOR = Color.WHITE;
    /**
     * Button bounds in view coordinates, set only in onSizeChanged; they stay empty until the
     * first layout.
     */
    private final RectF mButtonRect = new RectF();

    private Paint mBorderPaint;
    private Paint mRipplePaint;
    private Paint mTextPaint;

    private String mText = "";
    private float mTextSize = 40f;
    private int mTextColor = Color.WHITE;
    /**
     * Overwritten in onSizeChanged with half the view width.
     */
    private float mCornerRadius = 100f;

    /**
     * Zero means the ring clock has not started; onDraw stamps it on the first frame and
     * startAnimation clears it.
     */
    private long mStartTime;
    private ValueAnimator mRippleAnimator;

    public RippleBorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        try {
            // A FrameLayout skips its own onDraw by default, so without this the button and rings
            // would never be painted.
            setWillNotDraw(false);

            // Initialize paint
            mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(BORDER_WIDTH);
            mBorderPaint.setColor(BORDER_COLOR);

            mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mRipplePaint.setStyle(Paint.Style.STROKE);
            mRipplePaint.setStrokeWidth(RIPPLE_WIDTH);
            mRipplePaint.setColor(RIPPLE_COLOR);

            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setColor(mTextColor);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(mTextSize);
            setupAnimation();
        }
        catch (Exception e){
            // Failures are only printed, which can leave later paints null; setTextSize and
            // setTextColor check mTextPaint for that case.
            System.err.println(e.getMessage());
        }
    }

    private void setupAnimation() {
        // The 0..1 values are never read; only the update callbacks matter.
        mRippleAnimator = ValueAnimator.ofInt(0, 1);
        mRippleAnimator.setDuration(RIPPLE_INTERVAL);
        mRippleAnimator.setRepeatMode(ValueAnimator.RESTART);
        mRippleAnimator.setInterpolator(new LinearInterpolator());
        mRippleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Each update repaints, and onDraw recomputes ring positions from the clock rather than
        // from the animated value.
        mRippleAnimator.addUpdateListener(animation -> invalidate());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            // Adds the ring margin to whatever size is offered and ignores the spec mode, so 300 x
            // 120 becomes exactly 432 x 252 px. RIPPLE_DISTANCE is in pixels, not dp.
            int rippleWidth = (int) (w + 2 * RIPPLE_DISTANCE);
            int rippleHeight = (int) (h + 2 * RIPPLE_DISTANCE);
            // EXACTLY specs make the FrameLayout take the enlarged size as given.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(rippleWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rippleHeight, MeasureSpec.EXACTLY));
        }
        catch (Exception e){
            System.err.print(e.getMessage());
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Removes the margin added in onMeasure, e.g. a 432 x 252 view gives a 300 x 120 button
        // spanning (66, 66) to (366, 186).
        float buttonWidth = w - 2 * RIPPLE_DISTANCE;
        float buttonHeight = h - 2 * RIPPLE_DISTANCE;
        // Uses the whole view width, not the button's, e.g. a 432 px wide view gives a radius of
        // 216.
        mCornerRadius = w / 2f;
        mButtonRect.set(
                RIPPLE_DISTANCE,
                RIPPLE_DISTANCE,
                buttonWidth + RIPPLE_DISTANCE,
                buttonHeight + RIPPLE_DISTANCE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // draw the main button background
            Paint buttonBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            buttonBgPaint.setStyle(Paint.Style.FILL);
            buttonBgPaint.setColor(BUTTON_COLOR);
            canvas.drawRoundRect(mButtonRect, mCornerRadius, mCornerRadius, buttonBgPaint);

            float textX = mButtonRect.centerX();
            // The ascent is negative and the descent positive, so subtracting half their sum
            // lowers the baseline until the glyphs are centred; ascent -37 and descent 10 put the
            // baseline 13.5 px below centre.
            float textY = mButtonRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(mText, textX, textY, mTextPaint);

            if (mStartTime == 0) {
                mStartTime = System.currentTimeMillis();
            }

            // Calculate ripple animation
            long currentTime = System.currentTimeMillis() - mStartTime;
            // Each ring repeats every 1600 ms but is drawn only in the first 800 ms of that cycle.
            long totalDuration = RIPPLE_DURATION * 2; // Contains the duration of double animation

            // Draw two ripple lines
            for (int i = 0; i < 2; i++) {
                long offset = i * RIPPLE_INTERVAL;
                // At 200 ms the first ring has time 200, while the second gets -200 % 1600 = -200,
                // shifted to 1400 below, so it is not drawn yet.
                long time = (currentTime - offset) % totalDuration;
                // Java's remainder keeps the dividend's sign, so negative times are wrapped into
                // 0..totalDuration.
                if (time < 0) time += totalDuration;

                // Ring one shows from 0 to 800 ms and ring two from 400 to 1200 ms, leaving 1200
                // to 1600 ms with no ring.
                if (time < RIPPLE_DURATION) {
                    // At time 200 ms the progress is 0.25, so the ring sits 16.5 px outside the
                    // button with alpha 191.
                    float progress = time / (float) RIPPLE_DURATION;
                    float scale = progress * RIPPLE_DISTANCE;
                    int alpha = (int) (255 * (1 - progress));

                    mRipplePaint.setAlpha(alpha);
                    RectF rippleRect = new RectF(
                            mButtonRect.left - scale,
                            mButtonRect.top - scale,
                            mButtonRect.right + scale,
                            mButtonRect.bottom + scale);
                    canvas.drawRoundRect(rippleRect, mCornerRadius, mCornerRadius, mRipplePaint);
                }
            }
            // draw the main button border
            canvas.drawRoundRect(mButtonRect, mCornerRadius, mCornerRadius, mBorderPaint);
        }
        catch (Exception e){
            System.err.println(e.getMessage());
        }
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void setTextSize(float size) {
        mTextSize = size;
        // mTextPaint is null if init failed; the size is still stored.
        if (mTextPaint != null) {
            mTextPaint.setTextSize(size);
        }
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        if (mTextPaint != null) {
            mTextPaint.setColor(color);
        }
        invalidate();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    public void startAnimation() {
        // Only starts an animator that is not already running, and clears the clock so the rings
        // begin again at the button edge.
        if (mRippleAnimator != null && !mRippleAnimator.isStarted()) {
            mStartTime = 0;
            mRippleAnimator.start();
        }
    }

    public void stopAnimation() {
        if (mRippleAnimator != null) {
            // Stops the repaint ticks; the ring clock is reset only by the next startAnimation.
            mRippleAnimator.cancel();
        }
    }
}
