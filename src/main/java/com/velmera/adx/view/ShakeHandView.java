/*
 * Draws a half-transparent dark circle filling the smaller side, with a hand bitmap rotated about
 * its centre by an angle taken from a 400 ms linear animator. Each burst plays three swings back
 * to back, then pauses 600 ms before the next burst, for as long as isAnimating stays true.
 * Attach, detach and visibility callbacks drive startShake and stopShake. startShake also
 * registers the shake callback with the IMotionDelegate, stopShake releases that delegate, and the
 * sensitivity and configuration calls are forwarded to it only when one is set.
 */
package com.velmera.adx.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.velmera.adx.util.ResUtils;
import com.velmera.media.Logger;

/**
 * Desc: Shake hint, a hand pattern rotating back and forth over a circular background.
 */
public class ShakeHandView extends View {
    private static final String TAG = "ShakeHandView";
    /**
     * ARGB value: black at half opacity.
     */
    private final static int BACKGROUND_COLOR = 0x80000000;
    private float circleRadius;
    private float centerX, centerY;
    private Paint circlePaint;
    private Bitmap handBitmap;
    private final RectF circleRect = new RectF();
    /**
     * Recomputed whenever the size or the bitmap changes, and stays empty until a size is known.
     */
    private final Rect handDrawRect = new Rect(); // 手型绘制区域

    private Paint handPaint;
    private ValueAnimator shakeAnimator;

    /**
     * Gates the restarts in the end listener and in restartShake, and makes repeated startShake
     * calls harmless to the animation.
     */
    private boolean isAnimating = false;
    private float currentShakeValue = 0;
    /**
     * Swings finished in the current burst; it is reset to 0 after the third.
     */
    private int shakeCount = 0;

    /**
     * Registered through motionDelegate only when both this and the delegate are set.
     */
    private IMotionDelegate.ShakeCallback shakeCallback;
    private IMotionDelegate motionDelegate;


    public ShakeHandView(Context context) {
        super(context);
        init();

    }

    public ShakeHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShakeHandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        try {
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(BACKGROUND_COLOR);
            circlePaint.setStyle(Paint.Style.FILL);

            handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handPaint.setFilterBitmap(true);
            // The drawable is looked up by name through ResUtils; a null decode result is skipped
            // when drawing.
            handBitmap = BitmapFactory.decodeResource(getResources(), ResUtils.getDrawableId(getContext(),"lm_icon_shake"));
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            setupShakeAnimation();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    private void calculateHandRect() {
        if (handBitmap != null) {
            // The hand is as wide as the radius, so half the circle's diameter, and its height
            // keeps the bitmap's aspect ratio: radius 100 with a 64 x 80 bitmap gives 100 x 125
            // centred on the circle.
            int drawWidth = (int) circleRadius;
            int drawHeight = (int) (circleRadius * handBitmap.getHeight() / handBitmap.getWidth());
            handDrawRect.set((int) (centerX - drawWidth / 2f),
                    (int) (centerY - drawHeight / 2f),
                    (int) (centerX + drawWidth / 2f),
                    (int) (centerY + drawHeight / 2f));
        }
    }

    private void applyShakeTransformation(Canvas canvas) {
        // Rotates the whole canvas about the circle centre; onDraw wraps this in save and restore
        // so only the hand turns.
        float shakeAngle = calculateShakeAngle(currentShakeValue);
        canvas.rotate(shakeAngle, centerX, centerY);
    }

    /**
     * Calculate the angle of rotation for a hand shake animation.
     *
     * @param value The current progress value of the animation, ranging from 0 to 1. It represents the position or progress of the animation in its duration.
     * @return float The calculated angle of rotation in degrees. The angle varies depending on the progress value and corresponds to a specific phase of the hand shake motion.
     */
    private float calculateShakeAngle(float value) {
        // Four linear quarter segments pass through -30, 25, -20, 15 and end at 0, so each swing
        // is smaller than the last; a value of 0.125 gives -30 + 0.5 * 55 = -2.5 degrees.
        if (value < 0.25f) {
            return -30 + (value / 0.25f) * 55;
        } else if (value < 0.5f) {
            return 25 - ((value - 0.25f) / 0.25f) * 45;
        } else if (value < 0.75f) {
            return -20 + ((value - 0.5f) / 0.25f) * 35;
        } else {
            return 15 - ((value - 0.75f) / 0.25f) * 15;
        }
    }

    // Starts the next cycle after the pause; stopShake removes it.
    private final Runnable restartShake = () -> {
        // A pending run that fires after a stop does nothing.
        if (isAnimating) {
            shakeAnimator.start();
        }
    };

    private void setupShakeAnimation() {
        shakeAnimator = ValueAnimator.ofFloat(0f, 1f);
        // One swing lasts 400 ms, so a burst plus its pause takes 3 * 400 + 600 = 1800 ms.
        shakeAnimator.setDuration(400);
        shakeAnimator.setInterpolator(new LinearInterpolator());
        shakeAnimator.addUpdateListener(animation -> {
            currentShakeValue = (float) animation.getAnimatedValue();
            invalidate();
        });

        shakeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end callback also fires on cancel; stopShake clears isAnimating before
                // cancelling, so no restart follows.
                if (isAnimating) {
                    shakeCount++;
                    if (shakeCount < 3) {
                        shakeAnimator.start();
                    } else {
                        shakeCount = 0;
                        // After the third swing the next burst starts through restartShake after a
                        // 600 ms pause instead of at once.
                        postDelayed(restartShake, 600);
                    }
                }
            }
        });
    }

    public void setMotionDelegate(IMotionDelegate motionDelegate) {
        this.motionDelegate = motionDelegate;
    }

    /**
     * Also starts the animation, and registers the callback only if setMotionDelegate was called
     * first.
     */
    public void setShakeCallback(IMotionDelegate.ShakeCallback callback) {
        this.shakeCallback = callback;
        startShake();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            centerX = w / 2f;
            centerY = h / 2f;
            // A 200 x 300 view gives radius 100 centred at (100, 150), and the hand rect is
            // derived from these values.
            circleRadius = Math.min(w, h) / 2f;

            circleRect.set(centerX - circleRadius,
                    centerY - circleRadius,
                    centerX + circleRadius,
                    centerY + circleRadius);

            calculateHandRect();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (circlePaint != null) {
                canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
            }

            canvas.save();
            applyShakeTransformation(canvas);

            // 绘制手
            if (handBitmap != null) {
                // A null source rect scales the whole bitmap into handDrawRect.
                canvas.drawBitmap(handBitmap, null, handDrawRect, handPaint);
            }
            canvas.restore();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    public void startShake() {
        try {
            // The guard only covers the animation; the delegate registration below runs on every
            // call, even while already animating.
            if (!isAnimating) {
                Logger.i(TAG, "startShake");
                isAnimating = true;
                shakeCount = 0;
                currentShakeValue = 0;
                if (shakeAnimator != null) {
                    // Cancelling before starting makes the burst begin from value 0.
                    shakeAnimator.cancel();
                }
                if (shakeAnimator != null) {
                    shakeAnimator.start();
                }
            }
            if (shakeCallback != null && motionDelegate != null) {
                motionDelegate.registerShakeListener(shakeCallback);
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    public void stopShake() {
        try {
            if (isAnimating) {
                Logger.i(TAG, "stopShake");
                isAnimating = false;
                // Drops a pending pause callback so no burst starts after stopping.
                removeCallbacks(restartShake);
                shakeCount = 0;
                currentShakeValue = 0;
                if (shakeAnimator != null) {
                    shakeAnimator.cancel();
                }
                if (motionDelegate != null) {
                    // The delegate is released here, and the next startShake registers the
                    // callback again.
                    motionDelegate.release();
                }
                // Redraws with value 0, which shows the hand at -30 degrees.
                invalidate();
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    /**
     * Convenience method to replace handBitmap
     *
     * @param newBitmap the bitmap drawn as the hand
     */
    public void setHandBitmap(Bitmap newBitmap) {
        handBitmap = newBitmap;
        calculateHandRect();
        invalidate();
    }

    public void setCircleColor(int color) {
        if (circlePaint != null) {
            circlePaint.setColor(color);
        }
        invalidate();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts only if visible; onVisibilityAggregated and onVisibilityChanged may also start it
        // for the same change, which the isAnimating guard absorbs.
        if (getVisibility() == View.VISIBLE) {
            startShake();
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Any aggregated change to hidden, or one that arrives while detached, stops the shake and
        // releases the delegate.
        if (isAttachedToWindow() && isVisible) {
            startShake();
        } else {
            stopShake();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopShake();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be this view or an ancestor, so a parent becoming visible also starts
        // the shake.
        if (visibility == View.VISIBLE) {
            startShake();
        } else {
            stopShake();
        }
    }

    /**
     * Sets the sensitivity level for the shake gesture detection of the attached motion delegate.
     *
     * @param level The sensitivity level for shaking.
     */
    public void setSensitivity(float level) {
        // Ignored if no delegate has been set.
        if (motionDelegate != null) {
            motionDelegate.setShakeSensitivity(level);
        }
    }

    /**
     * Forwards the shake detection configuration to the attached motion delegate.
     */
    public void configureShake(int threshold, float sensitivity, float interval, long count) {
        // As with setSensitivity, nothing happens without a delegate.
        if (motionDelegate != null) {
            motionDelegate.configureShake(threshold, sensitivity, interval, count);
        }
    }

}
