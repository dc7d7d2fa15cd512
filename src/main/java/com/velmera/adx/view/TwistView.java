/*
 * Draws an animated rounded upright rectangle over a translucent circle and an upper arc gauge,
 * and moves the rectangle through four one-second motions: tilt left, tilt right, and two 3D door
 * swings. A repeating linear ValueAnimator feeds globalProgress. Each onDraw splits that value
 * into a stage index and a triangle wave, and the wave drives both the angle and the fill inside
 * the rectangle. onSizeChanged must run before drawing because it sets the center, the bounds and
 * the stroke widths. Twist progress from an IMotionDelegate fills the arc and is passed on to the
 * caller's TwistCallback, while attach, detach and visibility changes start and stop the
 * animation.
 */
package com.velmera.adx.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.velmera.media.Logger;

public class TwistView extends View {
    private static final String TAG = "TwistView";
    @ColorInt
    private static final int BACKGROUND_COLOR = 0x80000000;
    @ColorInt
    private static final int BORDER_COLOR = Color.WHITE;
    @ColorInt
    private static final int PROGRESS_COLOR = 0x80FFFFFF;

    // 颜色
    @ColorInt
    private static final int ARC_PROGRESS_COLOR = 0xFF666666; // 圆环颜色
    @ColorInt
    private static final int ARC_PROGRESS_VALUE_COLOR = Color.WHITE; // 圆环进度颜色
    /**
     * The rectangle's height is this share of the view height; its width then follows a 10:16
     * ratio.
     */
    private static final float RECT_HEIGHT_RATIO =0.45f;

    // 画笔
    private Paint backgroundPaint;
    private Paint rectPaint;
    private Paint rectInnerPaint;
    private Paint progressPaint;
    private Paint arcProgressPaint;

    // 坐标和尺寸
    private final RectF rectBounds = new RectF();
    private final RectF rectInnerBounds = new RectF();
    private final RectF progressRect = new RectF();
    private final RectF arcRect = new RectF();

    // 动画参数
    private ValueAnimator globalAnimator;
    /**
     * Runs 0 to 1 over each 4 second loop and is written only by the animator's update listener.
     */
    private float globalProgress = 0f;
    /**
     * Derived again on every onDraw from globalProgress; it stores the result and sets no motion
     * on its own.
     */
    private int currentStage = 0;


    private float centerX, centerY;
    private float rectWidth, rectHeight;

    // 3D变换相关
    private Camera camera;
    private Matrix matrix;
    private float arcProgressValue = 0f;
    private IMotionDelegate motionDelegate;
    /**
     * Both flags hide only the background circle and the arc gauge; the rectangle is always drawn.
     */
    private boolean isDrawBackground = true;
    private boolean isDrawProgress = true;

    public TwistView(Context context) {
        super(context);
        init();
    }

    public TwistView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwistView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The caller's listener. Setting it also calls startAnimation, which registers with the
     * delegate.
     */
    private IMotionDelegate.TwistCallback twistCallback;

    /**
     * Any exception here is printed and swallowed, so a failed init leaves null paints, which the
     * draw methods check before use.
     */
    private void init() {
        try {
            // 背景圆画笔
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(BACKGROUND_COLOR);
            backgroundPaint.setStyle(Paint.Style.FILL);
            // 矩形边框画笔
            rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectPaint.setColor(BORDER_COLOR);
            rectPaint.setStyle(Paint.Style.STROKE);

            // 矩形中间绘制门
            rectInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectInnerPaint.setColor(BORDER_COLOR);
            rectInnerPaint.setStyle(Paint.Style.FILL);

            // 进度条画笔
            progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressPaint.setColor(PROGRESS_COLOR);
            progressPaint.setStyle(Paint.Style.FILL);

            // 圆环进度条画笔
            arcProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            arcProgressPaint.setStyle(Paint.Style.STROKE);
            arcProgressPaint.setStrokeCap(Paint.Cap.ROUND); // 设置圆角端点

            // 初始化3D变换工具
            camera = new Camera();
            matrix = new Matrix();



            // 动画初始化
            setupAnimation();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    private void setupAnimation() {
        // 创建主动画（0-1）
        globalAnimator = ValueAnimator.ofFloat(0f, 1f);
        // 4000 ms split into four stages gives each motion 1 second.
        globalAnimator.setDuration(4000);
        globalAnimator.setRepeatCount(ValueAnimator.INFINITE);
        globalAnimator.setInterpolator(new LinearInterpolator());
        // Each frame stores the value and calls invalidate, so onDraw recomputes the stage and
        // wave from it.
        globalAnimator.addUpdateListener(animation -> {
            globalProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
    }


    private void drawArcProgress(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The arc sits at 75% of half the smaller side, inside the background circle, which uses
        // the full half.
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.75f;
        RectF arcBounds = new RectF(
                cx - radius, cy - radius,
                cx + radius, cy + radius
        );

        // Angles run clockwise from 3 o'clock, so the 120° sweep from -150° to -30° forms an arc
        // centered on the top of the view.
        float startAngle = -150f;
        float sweepAngle = 120f;

        if (arcProgressPaint != null) {
            // 绘制背景圆环
            arcProgressPaint.setColor(ARC_PROGRESS_COLOR);
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcProgressPaint);
            arcProgressPaint.setColor(ARC_PROGRESS_VALUE_COLOR);
            // The value arc shares the start angle and scales the sweep, e.g. a progress of 0.5
            // fills 60° of the 120° track.
            canvas.drawArc(arcBounds, startAngle,
                    sweepAngle * arcProgressValue,
                    false, arcProgressPaint);
        }
    }


    /**
     * Stage 0 tilts up to 30° counterclockwise and stage 1 up to 30° clockwise, both around the
     * view center. Stages 2 and 3 swing as doors, and the amount follows the triangle wave.
     */
    private void applyStageTransformation(Canvas canvas, float triangleProgress) {
        switch (currentStage) {
            case 0: // 左旋30°
                canvas.rotate(-30 * triangleProgress, centerX, centerY);
                break;

            case 1: // 右旋30°
                canvas.rotate(30 * triangleProgress, centerX, centerY);
                break;

            case 2: // 左侧门效果
                applyCenteredDoorEffect(canvas, triangleProgress, false);
                break;

            case 3: // 右侧门效果
                applyCenteredDoorEffect(canvas, triangleProgress, true);
                break;
        }
    }


    private void applyCenteredDoorEffect(Canvas canvas, float progress, boolean isRightDoor) {
        // The swing peaks at 60° when progress is 1, e.g. a wave of 0.8 gives 48°.
        float rotationAngle = progress * 60f;

        // 使用统一的3D变换流程
        if (matrix != null && camera != null) {
            matrix.reset();
            // save and restore keep the camera's rotation from building up across frames; only the
            // matrix taken between them carries this frame's turn.
            camera.save();

            // 设置合理的观察距离
            float cameraDistance = -10f * getResources().getDisplayMetrics().density;
            camera.setLocation(0, 0, cameraDistance);

            // 绕Y轴旋转，方向取决于左右门
            if (isRightDoor) {
                camera.rotateY(rotationAngle);
            } else {
                camera.rotateY(-rotationAngle);
            }

            // The camera matrix pivots on the origin, so the translations below shift the pivot to
            // the view center.
            camera.getMatrix(matrix);
            camera.restore();

            // 关键：将变换中心移动到画布中心
            matrix.preTranslate(-centerX, -centerY);  // 先移动到原点
            matrix.postTranslate(centerX, centerY);   // 再移回中心

            canvas.concat(matrix);
        }
    }

    /**
     * The fill grows from the bottom in stages 0 and 1, from the right edge in stage 2 and from
     * the left edge in stage 3. It always stays inside rectBounds.
     */
    private void drawRectProgress(Canvas canvas, float triangleProgress) {
        // The fill is capped at 75% of the rectangle, e.g. a wave of 1 fills 0.75 of its height or
        // width.
        float p = triangleProgress * 0.75f;
        switch (currentStage) {
            case 0:
            case 1:
                // 阶段0/1:下->上
                progressRect.set(
                        rectBounds.left,
                        rectBounds.bottom - p * rectHeight,
                        rectBounds.right,
                        rectBounds.bottom
                );
                break;
            case 2:
                // 阶段2:右->左
                progressRect.set(
                        rectBounds.right - p * rectWidth,
                        rectBounds.top,
                        rectBounds.right,
                        rectBounds.bottom
                );
                break;
            case 3:
                // 阶段3:左->右
                progressRect.set(
                        rectBounds.left,
                        rectBounds.top,
                        rectBounds.left + p * rectWidth,
                        rectBounds.bottom
                );
                break;
        }

        if (progressPaint != null) {
            canvas.drawRect(progressRect, progressPaint);
        }
    }

    /**
     * Maps 0..1 to 0→1→0, e.g. 0.25 and 0.75 both give 0.5 and 0.5 gives 1, so each stage returns
     * to rest at its end.
     */
    private float getTriangleWave(float value) {
        return value < 0.5f ? value * 2 : (1 - value) * 2;
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());
    }

    public void setMotionDelegate(IMotionDelegate delegate) {
        motionDelegate = delegate;
    }
    /**
     * Setting the callback starts the animation right away, so it also registers the listener with
     * any delegate already set.
     */
    public void setTwistCallback(IMotionDelegate.TwistCallback callback) {
        this.twistCallback = callback;
        startAnimation();
    }

    public void setDrawBackground(boolean isDraw) {
        isDrawBackground = isDraw;
        invalidate();
    }
    public void setDrawProgress(boolean isDraw) {
        isDrawProgress = isDraw;
        invalidate();
    }

    /**
     * Example with h = 400: rectHeight 180, rectWidth 112.5, and both strokes 11.25.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            // 计算尺寸
            centerX = w / 2f;
            centerY = h / 2f;
            rectHeight = h * RECT_HEIGHT_RATIO;
            rectWidth = rectHeight * 10f / 16f;
            if (rectPaint != null) {
                rectPaint.setStrokeWidth(rectWidth / 10f);
            }
            if (arcProgressPaint != null) {
                arcProgressPaint.setStrokeWidth(rectWidth / 10f);
            }

            // The rectangle is shifted down by a tenth of its height, e.g. with h = 400 its top is
            // 128 and its bottom 308.
            rectBounds.set(
                    centerX - rectWidth / 2,
                    centerY - rectHeight / 2 + rectHeight / 10f,
                    centerX + rectWidth / 2,
                    centerY + rectHeight / 2 + rectHeight / 10f
            );
            // The small inner bar is a third of the rectangle width and a quarter of that tall.
            // With h = 400 it is 37.5 by 9.375, and its top is at 200 + 49.22 + 18 = 267.22, near
            // the bottom edge.
            float arcOut = rectWidth / 2f * 7f / 8f;
            float arcInWidth = rectWidth / 3f;
            float arcInHeight = arcInWidth / 4f;
            rectInnerBounds.set(
                    centerX - arcInWidth / 2,
                    centerY + arcOut + rectHeight / 10f,
                    centerX + arcInWidth / 2,
                    centerY + arcOut + rectHeight / 10f + arcInHeight
            );
            arcRect.set(
                    0,
                    0,
                    getWidth(),
                    getHeight()
            );
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // Uses the full half of the smaller side, so the circle touches the view's shorter
            // edges.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            if (isDrawBackground) {
                // 绘制背景
                if (backgroundPaint != null) {
                    canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
                }
            }
            // 绘制圆环进度
            if (isDrawProgress) {
                drawArcProgress(canvas);
            }

            // e.g. globalProgress 0.6 gives 2.4, which is stage 2 with a fraction of 0.4 and a
            // wave of 0.8.
            float totalStageProgress = globalProgress * 4;
            currentStage = (int) totalStageProgress;
            float triangleProgress = getTriangleWave(totalStageProgress -
                    currentStage);


            // The stage transform is wrapped in save and restore, so only the rectangle and its
            // fill move while the circle and arc stay fixed.
            canvas.save();
            applyStageTransformation(canvas, triangleProgress);

            // 绘制矩形边框
            float radiusCorner = rectWidth *2 / 10f;
            if (rectPaint != null) {
                canvas.drawRoundRect(rectBounds, radiusCorner, radiusCorner, rectPaint);
            }

            // 绘制矩形中间
            if (rectInnerPaint != null) {
                canvas.drawRect(rectInnerBounds, rectInnerPaint);
            }

            // 绘制进度矩形
            drawRectProgress(canvas, triangleProgress);

            canvas.restore();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    /**
     * 设置圆环进度
     * @param progress 进度值 0-1
     */
    public void setArcProgress(float progress) {
        // Clamps input to 0..1, e.g. 1.3 becomes 1 and -0.2 becomes 0.
        this.arcProgressValue = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    /**
     * 获取当前进度值
     */
    public float getArcProgress() {
        return arcProgressValue;
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // Starts the animator only if it is not already running. Registration needs both a
        // callback and a delegate, and it runs on every call, even when the animator was already
        // running.
        try {
            if (globalAnimator != null && !globalAnimator.isRunning()) {
                Logger.i(TAG, "startAnimation");
                globalAnimator.start();
            }
            if (twistCallback != null) {
                if (motionDelegate != null) {
                    motionDelegate.registerTwistListener(new IMotionDelegate.TwistCallback() {
                        @Override
                        public void onTwistProgress(float progress) {
                            // Each twist update fills the arc first, then goes to the caller's
                            // callback.
                            setArcProgress(progress);
                            if (twistCallback != null) {
                                twistCallback.onTwistProgress(progress);
                            }
                        }

                        @Override
                        public void onTwistCompleted(int x, int y, int z, int progress) {
                            if (twistCallback != null) {
                                twistCallback.onTwistCompleted(x, y, z, progress);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        try {
            // The delegate is released only when the animator was running, so a second stop call
            // does nothing.
            if (globalAnimator != null && globalAnimator.isRunning()) {
                Logger.i(TAG, "stopAnimation");
                globalAnimator.cancel();
                if (motionDelegate != null) {
                    motionDelegate.release();
                }
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Visibility is checked here because attaching a hidden view should not start the
        // animation.
        if ((getVisibility() == VISIBLE)) {
            startAnimation();
        }
    }



    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Starts only when the view is both visible and attached; any other change stops the
        // animation and releases the delegate.
        if (isVisible && isAttachedToWindow()) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    /**
     * Has no effect until a delegate is set.
     */
    public void setSensitivity(float sensitivity) {
        if (motionDelegate != null) {
            motionDelegate.setTwistSensitivity(sensitivity);
        }
    }
}
