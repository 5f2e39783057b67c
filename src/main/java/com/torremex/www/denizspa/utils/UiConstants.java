package com.torremex.www.denizspa.utils;

import android.graphics.Color;

/**
 * Colours set from code; they match the ones in res/values/colors.xml.
 */
public class UiConstants {

    public static class Colors {
        public static final int colorWhite = Color.WHITE;
        public static final int colorBlack = Color.BLACK;
        public static final int colorAccent = Color.parseColor("#C2185B");
    }
}
