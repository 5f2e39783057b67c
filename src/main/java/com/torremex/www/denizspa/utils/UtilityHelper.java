package com.torremex.www.denizspa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.torremex.www.denizspa.SignUp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilityHelper {

    private static final String PREFS = "DenizSpa";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getPref(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void putPref(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntPref(String key, Context context) {
        return prefs(context).getInt(key, 0);
    }

    public static void putIntPref(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Loads the stored tokens into GlobalConstants. AccessToken is stored with its "bearer "
     * prefix, ready for the Authorization header; both are null when signed out.
     */
    public static void getTokens(Context context) {
        GlobalConstants.SessionToken = getPref("SessionToken", context);
        GlobalConstants.AccessToken = getPref("AccessToken", context);
    }

    /**
     * Signs out: forgets the tokens and opens SignUp on a new task. It may be called off the main
     * thread (RetrofitClient calls it from its HTTP thread), so the screen change is posted to it.
     */
    public static void Logout(final Activity activity) {
        prefs(activity).edit().remove("SessionToken").remove("AccessToken").apply();
        GlobalConstants.SessionToken = null;
        GlobalConstants.AccessToken = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, SignUp.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds half up to the given number of decimals: 2.345 gives 2.35.
     */
    public static double round(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Tints a widget's background, such as an EditText's underline.
     */
    public static void tintWidget(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    /**
     * The text with the first occurrence of word in the given colour.
     */
    public static Spannable colorized(String text, String word, int color) {
        Spannable spannable = new SpannableString(text);
        int start = text.indexOf(word);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static void ChangeIconColor(ImageView imageView, Drawable drawable, int color) {
        Drawable icon = drawable.mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        imageView.setImageDrawable(icon);
    }

    /**
     * Formats a time in epoch milliseconds, given as text, with the pattern in the user's
     * language.
     */
    public static String convertDate(String milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, GlobalConstants.userLocale());
        return formatter.format(new Date(Long.parseLong(milliSeconds)));
    }

    /**
     * Writes the digits 0 to 9 as Arabic-Indic digits.
     */
    public static String replaceArabicNumbers(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            builder.append(c >= '0' && c <= '9' ? (char) ('\u0660' + (c - '0')) : c);
        }
        return builder.toString();
    }

    public static Point getDisplayDimensions(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
