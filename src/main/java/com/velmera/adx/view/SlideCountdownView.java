/*
 * Shows a panel that slides in from the right edge, counts down once per second in its label, then
 * calls a callback and slides back out. show() sets the title, icon and callback, rebuilds the
 * CountDownTimer and starts it when the slide-in begins. The timer's onFinish, the cancel button
 * and direct hide() calls all lead to the slide-out, whose end handler hides the view and resets
 * the flags and label. isShowing and isHiding are shared by show(), hide(), onDetachedFromWindow()
 * and the animation listeners.
 */
package com.velmera.adx.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmera.adx.util.ResUtils;

public class SlideCountdownView extends RelativeLayout {
    private TextView mTvCountdown;
    private AxImageView mIconView;
    private CountDownTimer mCountDownTimer;
    /**
     * True from the start of show() until the slide-out ends; hide() returns at once while it is
     * false, and show() only updates the content while it is true.
     */
    private boolean isShowing = false;
    // Set from hide() until the slide-out ends.
    private boolean isHiding = false;
    private CountDownCallback countDownCallback;
    /**
     * Appended after the countdown text in every label; show() replaces it before a timer that
     * reads it is started.
     */
    private String title = "广告";
    /**
     * Static, so every instance shares it: a show() on any panel sets the duration of the next
     * timer that any of them builds. Labels divide it by 1000 with integer division, so 3500 ms
     * shows as 3.
     */
    private static long TOTAL_COUNTDOWN_TIME = 3000;
    private static final long COUNTDOWN_INTERVAL = 1000;
    private static final int ANIMATION_DURATION = 300;
    public interface CountDownCallback {
        void onCountDownEnd();
    }

    public SlideCountdownView(Context context) {
        super(context);
        init(context);
    }

    public SlideCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        try {
            // Views are looked up by resource name; if a lookup throws, the catch leaves the later
            // fields null, which is why the code below checks them before use.
            View rootView = ResUtils.inflate(context, "lm_view_countdown", this, true);
            mTvCountdown = rootView.findViewById(ResUtils.getId(context, "txt_title"));
            View btnCancel = rootView.findViewById(ResUtils.getId(context, "btn_cancel"));
            mIconView = rootView.findViewById(ResUtils.getId(context, "img_icon"));

            // Deferred with post() so getWidth() returns the laid-out width; the panel then starts
            // one full width to the right and transparent, where hide() also sends it.
            post(() -> {
                setTranslationX(getWidth());
                setAlpha(0f);
            });

            btnCancel.setOnClickListener(v -> hide());
            // Gives mCountDownTimer a value from the start; show() builds a new one before any
            // timer is started.
            setupCountDownTimer();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    private void setupCountDownTimer() {
        mCountDownTimer = new CountDownTimer(TOTAL_COUNTDOWN_TIME, COUNTDOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 2350 ms gives (2350 + 999) / 1000 = 3 and 2000 ms
                // gives 2, so the label never reads 0 while time remains.
                long seconds = (millisUntilFinished + 999) / 1000;
                if (mTvCountdown != null) {
                    mTvCountdown.setText(new StringBuilder().append(seconds).append("s后打开").append(title).toString());
                }
            }

            @Override
            public void onFinish() {
                if (mTvCountdown != null) {
                    mTvCountdown.setText(new StringBuilder().append("正在打开").append(title).toString());
                }
                // The final label is set before the callback, and hide() runs last, so the
                // slide-out starts after the callback returns.
                if (countDownCallback != null) {
                    countDownCallback.onCountDownEnd();
                }
                hide();
            }
        };
    }

    /**
     * countdownTime is in milliseconds. If the panel is already showing, only the text, title,
     * icon and callback change, and the running timer keeps its duration. During the slide-out
     * it slides in again.
     */
    public void show(String imageUrl, String title,int countdownTime,CountDownCallback countDownCallback) {
        try {
            this.countDownCallback = countDownCallback;
            this.title = title;
            TOTAL_COUNTDOWN_TIME = countdownTime;
            if (mTvCountdown != null) {
                // Shows the full count before the first tick; 3000 ms gives 3.
                mTvCountdown.setText(new StringBuilder().append(TOTAL_COUNTDOWN_TIME / 1000).append("s后打开").append(title).toString());
            }
            if (imageUrl != null && mIconView != null) {
                mIconView.displayImage(imageUrl);
            }
            if (isHiding) {
                // Ends the slide-out, whose listener marks the panel hidden, so it slides in again.
                animate().cancel();
            }
            if (isShowing) {
                return;
            }
            isShowing = true;
            // rebuild the timer so it runs for the requested duration
            setupCountDownTimer();
            setVisibility(View.VISIBLE);
            // A new listener is set on each animation because the view's animator keeps its last
            // listener; without it, hide()'s end handler would also run when the slide-in ends and
            // mark the panel hidden. Starting the timer in onAnimationStart makes the countdown
            // and the slide-in begin together.
            animate().translationX(0f).alpha(1f).setDuration(ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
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
            // Returns at once if the panel was never shown or has finished sliding out.
            if (!isShowing) {
                return;
            }
            // Cancelling first keeps onFinish, and so the callback, from firing during the
            // slide-out when hide() comes from the cancel button.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            isHiding = true;

            animate().translationX(getWidth()).alpha(0f).setDuration(ANIMATION_DURATION).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setVisibility(View.GONE);
                    // Cleared only when the slide-out ends; show() called during the slide-out
                    // ends it first.
                    isShowing = false;
                    isHiding = false;
                    if (mTvCountdown != null) {
                        // Restores the full-count label while the view is gone, using the current
                        // shared duration.
                        mTvCountdown.setText(new StringBuilder().append(TOTAL_COUNTDOWN_TIME / 1000).append("s后打开").append(title).toString());
                    }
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
        // isHiding is left as is here; only the slide-out's end handler clears it.
        isShowing = false;
    }
}
