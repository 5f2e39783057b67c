/*
 * Builds the single Retrofit service used for the REST API and renews the access token when a call
 * is refused. An OkHttp interceptor watches every response. On a 401 it fetches a new token with
 * the session token through a separate client that has no interceptor. A successful refresh is
 * stored in GlobalConstants and preferences, and the request is then retried. A refused or failed
 * refresh logs the user out through the context given to the first getInstance call.
 */
package com.torremex.www.denizspa.restful;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.torremex.www.denizspa.items.DataResponse;
import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {


    /**
     * Created lazily by getInstance and kept for the life of the process, together with the
     * context it was built with.
     */
    private static RetrofitClient instance;

    private APIWorker apiWorker;

    public static String BASE_URL = "https://api.spa-booking.example/WebAPI/api/";

    /**
     * Later calls ignore their context argument and reuse the client built with the first one.
     */
    public static RetrofitClient getInstance(Context context) {
        if (instance == null) {
            instance = new RetrofitClient(context);
        }
        return instance;
    }


    private RetrofitClient(Context context) {
        buildRetrofit(context);
    }

    /**
     * The interceptor sits on this client only, so every call made through getAPIWorker gets the
     * 401 handling.
     */
    private void buildRetrofit(final Context context) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()

                .addInterceptor(new Interceptor() {


                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        Request request = chain.request();
                        Response response = chain.proceed(request);


                        // On 401, try to refresh the access token and retry the request once
                        if (response.code() == 401) {

                            // Runs synchronously on the OkHttp thread that is handling the
                            // original call. If it throws IOException, that exception propagates
                            // out of intercept to the original caller.
                            retrofit2.Response<DataResponse> resp = getRefrishToken();
                            // A 401 on the refresh itself means the session token is no longer
                            // accepted, so the user is logged out instead of retried.
                            if (resp.code() == 401) {


                                try {
                                    // Logout needs an Activity. If the context was an application
                                    // context, the cast throws and only a log entry is left.
                                    UtilityHelper.Logout((Activity) context);
                                } catch (Exception ex) {

                                    Log.e("Logout", "ClassCastException" + ex.getMessage());
                                }
                            } else {


                                if (resp.isSuccessful()) {

                                    // A refresh that succeeds over HTTP but reports failure or no
                                    // data leaves the original 401 response untouched and
                                    // returned.
                                    if (resp.body() != null && resp.body().getIsSucceeded() && resp.body().getData() != null) {
                                        // The stored value includes the "bearer " prefix, so it
                                        // can go straight into the Authorization header.
                                        GlobalConstants.AccessToken = "bearer " + resp.body().getData();


                                        // The token is persisted, so the refreshed value can be
                                        // restored from preferences later.
                                        UtilityHelper.putPref("AccessToken", GlobalConstants.AccessToken, context);
                                        // The request is retried once, with only the Authorization
                                        // header replaced. The 401 answer is closed first, as OkHttp
                                        // takes no new request while it is open.
                                        response.close();
                                        response = chain.proceed(
                                                request.newBuilder()
                                                        .header("Authorization", GlobalConstants.AccessToken)
                                                        .build()
                                        );


                                    }

                                } else {

                                    try {
                                        UtilityHelper.Logout((Activity) context);
                                    } catch (Exception ex) {

                                        Log.e("Logout", "ClassCastException" + ex.getMessage());
                                    }
                                }
                            }
                        }
                        // This is either the first response, including an unrecovered 401, or the
                        // single retried response.
                        return response;

                    }
                })
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        apiWorker = retrofit.create(APIWorker.class);


    }

    /**
     * A plain Retrofit with no custom OkHttp client, so a 401 here cannot re-enter the interceptor
     * and loop.
     */
    private retrofit2.Response<DataResponse> getRefrishToken() throws IOException {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        APIWorker apiWorker = retrofit.create(APIWorker.class);
        // The session token from GlobalConstants is sent. It must be set before any 401 can be
        // recovered.
        Call<DataResponse> call = apiWorker.getNewAccessToken(GlobalConstants.SessionToken);

        return call.execute();
    }


    public APIWorker getAPIWorker() {
        return apiWorker;
    }


}
