/*
 * Signs the user in with a mobile number in two steps. sendNumber checks and posts the number; the
 * reply's data becomes tempSessionToken, and the screen swaps from the number layout to the code
 * layout. checkCode sends the typed code with that token, and on success signedIn stores the
 * returned tokens and opens CompleteProfile for a new user or Master otherwise. resendCode asks
 * for another text with the same token. checkCode and resendCode both rely on tempSessionToken,
 * which only a successful sendNumber sets and which is null before that.
 */
package com.torremex.www.denizspa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torremex.www.denizspa.items.CheckValidationCode;
import com.torremex.www.denizspa.items.DataResponse;
import com.torremex.www.denizspa.items.DefaultResponse;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.restful.ServerCallback;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in by mobile number: the number is sent, the server texts a code, and the right code gives
 * the user's tokens. A new user completes the profile next; everyone else goes to Master.
 */
public class SignUp extends AppCompatActivity {

    /**
     * The shortest number accepted, in digits.
     */
    public static final int MIN_NUMBER_LENGTH = 9;

    private EditText mobileNumber, verificationCode;
    private TextView codeSentText;
    private LinearLayout mobileLayout, codeLayout;
    private ProgressBar progressBar;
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
        codeSentText = findViewById(R.id.codeSentText);
        mobileLayout = findViewById(R.id.mobileLayout);
        codeLayout = findViewById(R.id.codeLayout);
        progressBar = findViewById(R.id.progressBar);
        // Each of the three buttons calls one step directly; nothing here checks which step the
        // user has reached.
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNumber();
            }
        });
        findViewById(R.id.verifyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode();
            }
        });
        findViewById(R.id.resendCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });
    }

    private void sendNumber() {
        // number is final because the reply callback puts it into the "code sent" text.
        final String number = mobileNumber.getText().toString().trim();
        // Only the trimmed length is checked: "50123456" (8 characters) is rejected and
        // "501234567" (9) passes. The characters are not checked to be digits.
        if (number.length() < MIN_NUMBER_LENGTH) {
            mobileNumber.setError(getString(R.string.InvalidMobileNumber_st));
            return;
        }
        // The connection is checked only after the number passes, so a bad number shows its field
        // error without any connection dialog.
        if (!Dialogs.isConnectedDialog(this, false)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MobileNumber", number);
        } catch (JSONException e) {
        }
        progressBar.setVisibility(View.VISIBLE);
        // This request carries no access token, since the user has none yet; it sends only the
        // body and the language.
        RetrofitClient.getInstance(this).getAPIWorker().postVerifyMobileNumber(
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()),
                GlobalConstants.UserLanguageValue).enqueue(new ServerCallback<DataResponse>(this, progressBar) {
            @Override
            public void onSucceeded(DataResponse body) {
                // Sending the number again replaces the token, and later code checks and resends
                // use the newest one.
                tempSessionToken = body.getData();
                codeSentText.setText(getString(R.string.CodeSentTo_st, number));
                mobileLayout.setVisibility(View.GONE);
                codeLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void checkCode() {
        String code = verificationCode.getText().toString().trim();
        // Only emptiness is checked here; whether the code is right is left to the server.
        if (code.isEmpty()) {
            verificationCode.setError(getString(R.string.EnterCode_st));
            return;
        }
        if (!Dialogs.isConnectedDialog(this, false)) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The code and the temporary token go as separate arguments, along with the language.
        RetrofitClient.getInstance(this).getAPIWorker().getValidationCode(code, tempSessionToken,
                GlobalConstants.UserLanguageValue).enqueue(new ServerCallback<CheckValidationCode>(this, progressBar) {
            @Override
            public void onSucceeded(CheckValidationCode body) {
                signedIn(body.getData());
            }
        });
    }

    /**
     * Stores the tokens where UtilityHelper.getTokens reads them, then opens the next screen on a
     * new task, so that back does not return to sign-in.
     */
    private void signedIn(CheckValidationCode.Data data) {
        // The session token is stored as it came. The access token is stored with "bearer " in
        // front, so "abc" is stored as "bearer abc".
        UtilityHelper.putPref("SessionToken", data.getSessionToken(), this);
        UtilityHelper.putPref("AccessToken", "bearer " + data.getAccessToken(), this);
        // getTokens reads the new values back at once, before the next screen can send a request.
        UtilityHelper.getTokens(this);
        // isNewUser alone chooses between profile completion and Master.
        Intent intent = new Intent(this, data.getIsNewUser() ? CompleteProfile.class : Master.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void resendCode() {
        if (!Dialogs.isConnectedDialog(this, false)) {
            return;
        }
        // The resend reuses tempSessionToken and shows no progress bar; success only shows a
        // toast.
        RetrofitClient.getInstance(this).getAPIWorker().resendSMS(tempSessionToken,
                GlobalConstants.UserLanguageValue).enqueue(new ServerCallback<DefaultResponse>(this, null) {
            @Override
            public void onSucceeded(DefaultResponse body) {
                UtilityHelper.showToast(SignUp.this, getString(R.string.CodeResent_st));
            }
        });
    }
}
