package com.torremex.www.denizspa.restful.deniztimes;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide holder of the time-slot service's interface. BASE_URL and API_KEY are settings:
 * set them before the first call to point the app at another service.
 */
public class DenizClient {

    public static String BASE_URL = "https://times.spa-booking.example/";

    public static String API_KEY = "denizspa-app";

    private static DenizAPI denizAPI;

    public static DenizAPI getDenizAPI() {
        if (denizAPI == null) {
            denizAPI = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(DenizAPI.class);
        }
        return denizAPI;
    }
}
