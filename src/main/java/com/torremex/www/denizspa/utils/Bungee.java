/*
 * Plays the slide-left animation pair for the next screen change; the context must be an Activity.
 */
package com.torremex.www.denizspa.utils;

import android.app.Activity;
import android.content.Context;

import com.torremex.www.denizspa.R;

/**
 * Screen transitions.
 */
public class Bungee {

    public static void slideLeft(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
    }
}
