package com.torremex.www.denizspa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torremex.www.denizspa.items.DefaultResponse;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.storyboard.StoryBoardActivty;
import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher. It settles the language, reports a crash when CustomExceptionHandler relaunched the
 * app with one, then opens the story board on the first launch and Master on later ones.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The device's language decides the app's until one is stored: Arabic, else English.
        if (UtilityHelper.getPref("UserLanguage", this) == null) {
            UtilityHelper.putPref("UserLanguage", "ar".equals(Locale.getDefault().getLanguage()) ? "ar" : "en", this);
        }
        GlobalConstants.UserLanguage = UtilityHelper.getPref("UserLanguage", this);
        GlobalConstants.UserLanguageValue = GlobalConstants.UserLanguage.equals("ar") ? 1 : 2;
        Intent intent = getIntent();
        if (intent.hasExtra("StackTrace")) {
            reportException(intent.getStringExtra("StackTrace"), intent.getStringExtra("ClassName"));
        } else {
            goOn();
        }
    }

    /**
     * Sends the crash report, then goes on whether or not it arrived.
     */
    private void reportException(String stackTrace, String className) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("StackTrace", stackTrace);
            jsonObject.put("ClassName", className);
        } catch (JSONException e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        RetrofitClient.getInstance(this).getAPIWorker().postException(body, GlobalConstants.UserLanguageValue)
                .enqueue(new Callback<DefaultResponse>() {
                    @Override
                    public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                        goOn();
                    }

                    @Override
                    public void onFailure(Call<DefaultResponse> call, Throwable t) {
                        goOn();
                    }
                });
    }

    private void goOn() {
        Intent next;
        if (UtilityHelper.getPref("StoryBoardShown", this) == null) {
            UtilityHelper.putPref("StoryBoardShown", "true", this);
            next = new Intent(this, StoryBoardActivty.class);
        } else {
            next = new Intent(this, Master.class);
            // Master counts the launch for the rate-app prompt only when this extra is there.
            next.putExtra("openAppCount", true);
        }
        startActivity(next);
        finish();
    }
}
