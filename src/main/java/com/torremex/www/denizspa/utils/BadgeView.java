/*
 * Draws a small red, rounded count label on top of another view. The constructor styles the label,
 * hides it and places it top right. It then makes sure the target sits in a FrameLayout marked
 * with the shared CONTAINER tag, and adds itself to that frame after the target so it draws over
 * it. setBadgePosition moves the label to a corner through the frame's gravity, and show and hide
 * toggle its visibility.
 */
package com.torremex.www.denizspa.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A count shown over a corner of another view. The first badge on a view puts the view in a
 * frame that later badges share.
 */
public class BadgeView extends AppCompatTextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    private static final Object CONTAINER = new Object();

    public BadgeView(Context context, View target) {
        super(context);
        // The base unit is 4dp in pixels. At density 2 it is 8, which gives 12px side padding and
        // a 24px corner radius.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding * 3 / 2, 0, padding * 3 / 2, 0);
        setTextColor(Color.WHITE);
        setTextSize(11);
        setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(padding * 3);
        setBackground(background);
        setVisibility(GONE);
        setBadgePosition(POSITION_TOP_RIGHT);

        ViewGroup parent = (ViewGroup) target.getParent();
        // The identity check finds a frame made by an earlier badge, so a second badge on the same
        // target joins that frame instead of nesting another one.
        if (parent.getTag() != CONTAINER) {
            FrameLayout container = new FrameLayout(context);
            container.setTag(CONTAINER);
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            // The target must leave its parent before the frame can take it. The frame reuses the
            // target's index and layout params, so the layout around it does not change.
            parent.removeView(target);
            parent.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
            parent = container;
        }
        parent.addView(this);
    }

    public void setBadgePosition(int position) {
        // Positions 1 and 2 are top and 3 and 4 are bottom, while odd positions are left, so 3
        // gives bottom-left.
        int vertical = position <= POSITION_TOP_RIGHT ? Gravity.TOP : Gravity.BOTTOM;
        int horizontal = position % 2 == 1 ? Gravity.LEFT : Gravity.RIGHT;
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, vertical | horizontal));
    }

    public void show(boolean animate) {
        setVisibility(VISIBLE);
        if (animate) {
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(200);
            startAnimation(fadeIn);
        }
    }

    public void hide(boolean animate) {
        setVisibility(GONE);
    }
}
