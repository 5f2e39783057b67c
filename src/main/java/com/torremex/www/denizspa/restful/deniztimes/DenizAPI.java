/*
 * Declares the Retrofit call that asks the booking service for free times on a date for one
 * service.
 */
package com.torremex.www.denizspa.restful.deniztimes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DenizAPI {

    /**
     * Date, service id and api_key are sent as query parameters on a GET request.
     */
    @GET("getavailabletimes.php")
    Call<DenizTimeModel> getAvailableTimes(@Query("Date") String Date,
                                           @Query("ServiceId") String ServiceId,
                                           @Query("api_key") String api_key);

}
