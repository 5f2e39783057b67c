package com.torremex.www.denizspa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.denizspa.items.CheckValidationCode;
import com.torremex.www.denizspa.items.DataResponse;
import com.torremex.www.denizspa.items.DefaultResponse;
import com.torremex.www.denizspa.restful.ErrorUtils;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in by mobile number: the number is sent, the server texts a code, and the right code gives
 * the user's tokens. A new user completes the profile next; everyone else goes to Master.
 */
public class SignUp extends AppCompatActivity {

    /**
     * The shortest number accepted, in digits.
     */
    private static final int MIN_NUMBER_LENGTH = 9;

    private EditText mobileNumber, verificationCode;
    private Button sendButton, verifyButton;
    private TextView resendCode, codeSentText;
    private LinearLayout mobileLayout, codeLayout;
    private MaterialDialog loading;
    /**
     * Names this sign-in to the server between sending the number and checking the code.
     */
    private String tempSessionToken;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mobileNumber = findViewById(R.id.mobileNumber);
        verificationCode = findViewById(R.id.verificationCode);
        sendButton = findViewById(R.id.sendButton);
        verifyButton = findViewById(R.id.verifyButton);
        resendCode = findViewById(R.id.resendCode);
        codeSentText = findViewById(R.id.codeSentText);
        mobileLayout = findViewById(R.id.mobileLayout);
        codeLayout = findViewById(R.id.codeLayout);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNumber();
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode();
            }
        });
        resendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });
    }

    private void sendNumber() {
        final String number = mobileNumber.getText().toString().trim();
        if (number.length() < MIN_NUMBER_LENGTH) {
            mobileNumber.setError(getString(R.string.InvalidMobileNumber_st));
            return;
        }
        if (!Dialogs.isConnectedDialog(this, false)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MobileNumber", number);
        } catch (JSONException e) {
        }
        showLoading();
        RetrofitClient.getInstance(this).getAPIWorker().postVerifyMobileNumber(
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()),
                GlobalConstants.UserLanguageValue).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                loading.dismiss();
                if (response.body() == null) {
                    ErrorUtils.parseError(response, new WeakReference<Context>(SignUp.this));
                } else if (response.body().getIsSucceeded()) {
                    tempSessionToken = response.body().getData();
                    codeSentText.setText(getString(R.string.CodeSentTo_st, number));
                    mobileLayout.setVisibility(View.GONE);
                    codeLayout.setVisibility(View.VISIBLE);
                } else {
                    showFirstError(response.body());
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                failed();
            }
        });
    }

    private void checkCode() {
        String code = verificationCode.getText().toString().trim();
        if (code.isEmpty()) {
            verificationCode.setError(getString(R.string.EnterCode_st));
            return;
        }
        if (!Dialogs.isConnectedDialog(this, false)) {
            return;
        }
        showLoading();
        RetrofitClient.getInstance(this).getAPIWorker().getValidationCode(code, tempSessionToken,
                GlobalConstants.UserLanguageValue).enqueue(new Callback<CheckValidationCode>() {
            @Override
            public void onResponse(Call<CheckValidationCode> call, Response<CheckValidationCode> response) {
                loading.dismiss();
                if (response.body() == null) {
                    ErrorUtils.parseError(response, new WeakReference<Context>(SignUp.this));
                } else if (response.body().getIsSucceeded()) {
                    signedIn(response.body().getData());
                } else {
                    showFirstError(response.body());
                }
            }

            @Override
            public void onFailure(Call<CheckValidationCode> call, Throwable t) {
                failed();
            }
        });
    }

    /**
     * Stores the tokens where UtilityHelper.getTokens reads them, then opens the next screen on a
     * new task, so that back does not return to sign-in.
     */
    private void signedIn(CheckValidationCode.Data data) {
        UtilityHelper.putPref("SessionToken", data.getSessionToken(), this);
        UtilityHelper.putPref("AccessToken", "bearer " + data.getAccessToken(), this);
        UtilityHelper.getTokens(this);
        Intent intent = new Intent(this, data.getIsNewUser() ? CompleteProfile.class : Master.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void resendCode() {
        if (!Dialogs.isConnectedDialog(this, false)) {
            return;
        }
        RetrofitClient.getInstance(this).getAPIWorker().resendSMS(tempSessionToken,
                GlobalConstants.UserLanguageValue).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                if (response.body() == null) {
                    ErrorUtils.parseError(response, new WeakReference<Context>(SignUp.this));
                } else if (response.body().getIsSucceeded()) {
                    UtilityHelper.showToast(SignUp.this, getString(R.string.CodeResent_st));
                } else {
                    showFirstError(response.body());
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                UtilityHelper.showToast(SignUp.this, getString(R.string.SomeWrong_st));
            }
        });
    }

    private void showLoading() {
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
    }

    private void showFirstError(DefaultResponse body) {
        ErrorUtils.showErrorDialog(new WeakReference<Context>(this), body.getErrors().get(0).getErrorCode(),
                body.getErrors().get(0).getErrorMessage());
    }

    private void failed() {
        loading.dismiss();
        UtilityHelper.showToast(this, getString(R.string.SomeWrong_st));
    }
}
