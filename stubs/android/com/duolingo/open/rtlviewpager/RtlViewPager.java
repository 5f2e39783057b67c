/*
 * Stand-in for the rtl-viewpager library (not served by the registry): the callers use only what
 * ViewPager itself offers, so this is a ViewPager under the library's name.
 */
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
