/*
 * Draws a looping swipe-up hint: a background image scaled to the view height, plus a finger image
 * and a circle that rise together above a line trailing back to the start point. Measuring keeps a
 * 250:220 width-to-height ratio, onSizeChanged derives the rectangles and motion range, and onDraw
 * offsets them by progress, which the animator moves from 0 to 1 every 1.5 seconds while the view
 * is attached. Exceptions are printed to stderr and swallowed.
 */
package com.velmera.adx.view;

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

import com.velmera.sdk.R;

public class FingerProgressView extends View {

    /**
     * Reference size used as an aspect ratio and as the base for finger and circle scaling, so a
     * view 220 px tall gets an 80 px finger and a 20 px circle radius.
     */
    private static final float VIEW_WIDTH = 250.0F;
    private static final float VIEW_HEIGHT = 220.0F;

    private Bitmap fingerBitmap, bgBitmap;
    private Paint progressPaint, circlePaint;
    private float progress = 0F;
    private ValueAnimator animator;

    private final RectF bgDesRect = new RectF();
    private final Rect bgSrcRect = new Rect();
    private final RectF fingerDesRect = new RectF();
    private final Rect fingerSrcRect = new Rect();
    private final RectF fingerDesRectAnim = new RectF();

    /**
     * Set in onSizeChanged: startY is the lowest point of the motion at 5/7 of the height, and
     * rangeY is the distance up to 2/7, so a 220 px view moves about 94 px.
     */
    private float startY, rangeY, circleRadius;

    public FingerProgressView(Context context) {
        this(context, null);
    }

    public FingerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        try {
            // 加载图片
            fingerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lm_icon_hand);
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lm_bg_limo_slide);

            progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressPaint.setColor(0xFFFEFEFE);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(16);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);

            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(0xFFFEFEFE);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(18);

            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1500);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            // Each frame stores the animated fraction and invalidates, so the next onDraw reads
            // the new progress.
            animator.addUpdateListener(animation -> {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            });
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int hsize;
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        hsize = MeasureSpec.getSize(heightMeasureSpec);

        int wsize;
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        wsize = MeasureSpec.getSize(widthMeasureSpec);
        try {
            // An exact height wins over an exact width, and 220 px yields 250 px. Otherwise the
            // width is 250/700 of the screen width, so a 1080 px screen gives 385 x 338 after int
            // truncation.
            if (hmode == MeasureSpec.EXACTLY) {
                setMeasuredDimension((int) (hsize * VIEW_WIDTH / VIEW_HEIGHT), hsize);
            } else if (wmode == MeasureSpec.EXACTLY) {
                setMeasuredDimension(wsize, (int) (wsize * VIEW_HEIGHT / VIEW_WIDTH));
            } else {
                int maxValidH = (int) (getContext().getResources().getDisplayMetrics().widthPixels * VIEW_WIDTH / 700);
                int adjustV = (int) (maxValidH * VIEW_HEIGHT / VIEW_WIDTH);
                setMeasuredDimension(maxValidH, adjustV);
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int ow, int oh) {
        super.onSizeChanged(width, height, ow, oh);
        try {
            int bitmapWidth = bgBitmap.getWidth();
            int bitmapHeight = bgBitmap.getHeight();
            // Fits the background to the view height while keeping its aspect ratio, then centers
            // it horizontally.
            int scaledWidth = (int) ((float) height * bitmapWidth / bitmapHeight);
            int viewCenterX = width / 2;
            bgSrcRect.set(0, 0, bitmapWidth, bitmapHeight);
            bgDesRect.set(viewCenterX - scaledWidth / 2f, 0, viewCenterX + scaledWidth / 2f, height);

            startY = (height * 5f / 7f);
            float endY = height * 2f / 7f;
            this.rangeY = startY - endY;

            int fingerBitmapWidth = fingerBitmap.getWidth();
            int fingerBitmapHeight = fingerBitmap.getHeight();
            // Finger height is 80/220 of the view height and its width follows a 183:137 ratio, so
            // 80 px tall gives 106 px wide after integer division.
            int fingerRealShowHeight = (int) (height * 80 / VIEW_HEIGHT);
            int fingerRealShowMaxWidth = fingerRealShowHeight * 183 / 137;
            fingerSrcRect.set(0, 0, fingerBitmapWidth, fingerBitmapHeight);
            // The finger's left edge is at the horizontal center, and its bottom sits below startY
            // by one eighth of the bitmap's own pixel height, not a view-scaled value.
            fingerDesRect.set(width / 2f, startY - fingerRealShowHeight + fingerBitmapHeight / 8f,
                    width / 2f + fingerRealShowMaxWidth, startY + fingerBitmapHeight / 8f);

            float fingerR = height * 40f / VIEW_HEIGHT;
            circleRadius = fingerR / 2f;
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            canvas.drawBitmap(bgBitmap, bgSrcRect, bgDesRect, null);
            // At progress 0 the circle sits at startY and the line has zero length. At 0.5 in a
            // 220 px view, the circle is near y 110 and the line spans about 47 px.
            float currentHandY = startY - rangeY * progress;
            canvas.drawLine(bgDesRect.centerX(), currentHandY,
                    bgDesRect.centerX(), startY, progressPaint);
            canvas.drawCircle(bgDesRect.centerX(), currentHandY, circleRadius, circlePaint);
            // Shifts the finger up by the same amount as the circle so they move together.
            // fingerDesRect is left unchanged, so each frame starts from the resting position.
            fingerDesRectAnim.set(fingerDesRect.left, fingerDesRect.top - rangeY * progress,
                    fingerDesRect.right, fingerDesRect.bottom - rangeY * progress);
            canvas.drawBitmap(fingerBitmap, fingerSrcRect, fingerDesRectAnim, null);
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    public void startAnimation() {
        try {
            // The guard keeps a repeated attach from restarting a cycle that is already running.
            if (!animator.isRunning()) {
                animator.start();
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    public void stopAnimation() {
        try {
            if (animator.isRunning()) {
                animator.cancel();
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Decodes again the bitmaps that an earlier detach recycled.
        if (fingerBitmap != null && fingerBitmap.isRecycled()) {
            fingerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lm_icon_hand);
        }
        if (bgBitmap != null && bgBitmap.isRecycled()) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lm_bg_limo_slide);
        }
        startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        // Stopping the animator first ends its redraw requests before the bitmaps are recycled.
        super.onDetachedFromWindow();
        // The bitmaps recycled here are decoded again when the view is attached again.
        stopAnimation();
        try {
            if (fingerBitmap != null && !fingerBitmap.isRecycled()) {
                fingerBitmap.recycle();
            }
            if (bgBitmap != null && !bgBitmap.isRecycled()) {
                bgBitmap.recycle();
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }
}
