package com.torremex.www.denizspa.utils;

import com.google.gson.Gson;
import com.torremex.www.denizspa.database.DataBaseAdapter;

import java.util.Locale;

/**
 * Process-wide state. The tokens come from the preferences through UtilityHelper.getTokens; the
 * language is "ar" or "en", and its API value 1 for Arabic, 2 for English, 0 while not set.
 */
public class GlobalConstants {

    public static DataBaseAdapter db = new DataBaseAdapter();
    public static Gson gson = new Gson();

    public static String UserLanguage = "en";
    public static int UserLanguageValue = 0;

    /**
     * The locale of UserLanguage, or the device's while no language is stored.
     */
    public static Locale userLocale() {
        return UserLanguage != null ? new Locale(UserLanguage) : Locale.getDefault();
    }

    public static String SessionToken;
    public static String AccessToken;

    /**
     * Counted launches since the rate-app prompt was last shown.
     */
    public static int openAppCount = 0;

    public static boolean canOrder = true;
    public static String canOrderDesc = "";

    /**
     * Where the payment page sends the shopper back: the scheme CheckOutOrder handles.
     */
    public static String ShopperUrl = "denizspa://result";
}
