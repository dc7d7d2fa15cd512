/*
 * Full-screen frame that shows a single MetaballView centered in it.
 */
package com.velmera.adx.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Sets its own match-parent params, which a parent adding it without explicit params will
        // use.
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));

        MetaballView metaballView = new MetaballView(getContext());
        LayoutParams viewParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Wrap-content size with center gravity keeps the ball view at its natural size, in the
        // middle.
        viewParams.gravity = Gravity.CENTER;
        metaballView.setLayoutParams(viewParams);

        addView(metaballView);

    }
}
