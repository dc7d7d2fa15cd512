/*
 * Builds a title bar with a back button on the left and a refresh button on the right, and both
 * report clicks to one listener. A refresh click starts an endless spin of the refresh icon that
 * lasts until stopRefresh() is called, and isRunAnim keeps repeated clicks from restarting it.
 */
package com.velmera.adx.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velmera.adx.util.Dips;
import com.velmera.adx.util.drawable.CommonIcons;

import java.util.concurrent.atomic.AtomicBoolean;

public class TitleView extends RelativeLayout implements View.OnClickListener{

    private ImageView mRefreshButton;
    private AtomicBoolean isRunAnim = new AtomicBoolean(false);

    private ImageView mBackButton;

    private TitleViewListener mListener;
    public interface TitleViewListener {
        void closeClick();
        void refreshClick();
    }

    public TitleView(Context context) {
        super(context);
        // These are LinearLayout params, so the bar fills the width of a LinearLayout parent and
        // wraps its content height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#232736")));
        // Side of the square used for both buttons.
        int size = Dips.asIntPixels(50);
        this.setLayoutParams(params);
        mBackButton = new ImageView(context);

        mBackButton.setImageBitmap(CommonIcons.LEFT_BACK.getBitmap());
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(size, size);
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mBackButton.setOnClickListener(this);
        addView(mBackButton, backLayoutParams);

        mRefreshButton = new ImageView(context);
        mRefreshButton.setImageBitmap(CommonIcons.RIGHT_REFRESH.getBitmap());
        RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(size, size);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRefreshButton.setOnClickListener(this);
        addView(mRefreshButton, rightLayoutParams);
    }

    public void startRefresh() {
        // Skips starting while a spin is running, so repeated refresh clicks don't jump the
        // rotation back to 0 degrees.
        if (!isRunAnim.get()) {
            // Rotates around the icon's own centre, one full turn per 1000 ms, at constant speed
            // and without end.
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            mRefreshButton.startAnimation(rotateAnimation);
            isRunAnim.set(true);
        }

    }

    public void stopRefresh() {
        mRefreshButton.clearAnimation();
        // Clearing the flag lets the next startRefresh() spin again.
        isRunAnim.set(false);
    }

    public void setListener(TitleViewListener listener) {
        this.mListener = listener;
    }


    @Override
    public void onClick(View v) {
        // The spin starts before the listener is told, and it starts even when no listener is set.
        if (v == mRefreshButton) {
            startRefresh();
            if (mListener != null) {
                mListener.refreshClick();
            }
        } else if (v == mBackButton) {
            if (mListener != null) {
                mListener.closeClick();
            }
        }
    }

    /**
     * Calling setOnClickListener on a returned button replaces this view as its click listener, so
     * onClick would no longer handle that button.
     */
    public ImageView getmRefreshButton() {
        return mRefreshButton;
    }

    public ImageView getmBackButton() {
        return mBackButton;
    }
}
