package com.velmera.adx.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmera.adx.util.ResUtils;

/**
 * Banner that drops in from the top, waits for the countdown, then runs the callback and slides
 * back up. Tapping it runs the callback at once.
 */
public class TopNotifyView extends RelativeLayout {
    private TextView mTitleView;
    private TextView mDescView;
    private AxImageView mIconView;
    private CountDownTimer mCountDownTimer;
    private boolean isShowing = false;
    // Set from hide() until the slide-up ends.
    private boolean isHiding = false;
    private CountDownCallback countDownCallback;

    /**
     * Static, so the duration last passed to show() applies to every instance and to the timer
     * built in init().
     */
    private static long TOTAL_COUNTDOWN_TIME = 3000;
    private static final long COUNTDOWN_INTERVAL = 1000;
    private static final int ANIMATION_DURATION = 300;

    public interface CountDownCallback {
        void onCountDownEnd();
    }

    public TopNotifyView(Context context) {
        super(context);
        init(context);
    }

    public TopNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        try {
            View rootView = ResUtils.inflate(context, "lm_view_notify", this, true);
            mTitleView = rootView.findViewById(ResUtils.getId(context, "view_splash_half_screen_top_system_window_title"));
            mDescView = rootView.findViewById(ResUtils.getId(context, "view_splash_half_screen_top_system_window_desc"));
            mIconView = rootView.findViewById(ResUtils.getId(context, "view_splash_half_screen_top_system_window_image"));
            // Deferred with post so getHeight() reads a laid-out height. Before layout it is 0,
            // and the banner would not start above its resting place.
            post(() -> {
                setTranslationY(-getHeight());
                setAlpha(0f);
            });
            setupCountDownTimer();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    private void setupCountDownTimer() {
        mCountDownTimer = new CountDownTimer(TOTAL_COUNTDOWN_TIME, COUNTDOWN_INTERVAL) {
            // Ticks are ignored, because only the end of the countdown matters.
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (countDownCallback != null) {
                    countDownCallback.onCountDownEnd();
                }
                hide();
            }
        };
    }

    /**
     * countdownTime is in milliseconds. If the banner is already showing, only the texts, icon,
     * callback and tap action change, and the running timer keeps its duration. During the
     * slide-up it slides in again.
     */
    public void show(String imageUrl, String title, String desc,int countdownTime,CountDownCallback countDownCallback) {
        try {
            // The tap listener is replaced on every call, even while showing. A tap runs the
            // callback and then hide(), which cancels the timer, so onFinish does not run the
            // callback a second time; taps during the slide-up do nothing.
            this.setOnClickListener(view -> {
                if (isHiding) {
                    return;
                }
                if (countDownCallback != null) {
                    countDownCallback.onCountDownEnd();
                }
                hide();
            });
            this.countDownCallback = countDownCallback;
            TOTAL_COUNTDOWN_TIME = countdownTime;
            if (mTitleView != null) {
                mTitleView.setText(title);
            }
            if (mDescView != null) {
                mDescView.setText(desc);
            }
            if (imageUrl != null && mIconView != null) {
                mIconView.displayImage(imageUrl);
            }
            if (isHiding) {
                // Ends the slide-up, whose listener marks the banner hidden, so it slides in again.
                animate().cancel();
            }
            if (isShowing) {
                return;
            }
            isShowing = true;
            // rebuild the timer so it runs for the requested duration
            setupCountDownTimer();
            setVisibility(View.VISIBLE);
            // An overshoot tension of 0.8 lets the banner pass its resting place slightly before
            // settling. The timer starts with the slide-in.
            animate().translationY(0f).alpha(1f).setDuration(ANIMATION_DURATION).setInterpolator(new OvershootInterpolator(0.8f)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (mCountDownTimer != null) {
                        mCountDownTimer.start();
                    }
                }
            }).start();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

    }

    public void hide() {
        try {
            if (!isShowing) {
                return;
            }
            // Cancelled first so onFinish cannot fire during the slide-up, for example after a
            // tap.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            isHiding = true;
            // Slides up by 1.2 times the height, so a 100 px banner ends at -120.
            animate().translationY(-getHeight() * 1.2f).alpha(0f).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setVisibility(View.GONE);
                    isShowing = false;
                    isHiding = false;
                }
            }).start();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so the callback cannot fire after the view leaves its window. A later
        // show() starts it again.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        animate().cancel();
        isShowing = false;
    }
}
