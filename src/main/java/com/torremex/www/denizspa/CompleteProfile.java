/*
 * Collects a new user's first and last name and an optional e-mail. A save click runs validate,
 * then the connection check, then save, which posts the fields as JSON with updateProfile. On
 * success Master opens on a fresh task and this screen closes. UtilityHelper.getTokens runs in
 * onCreate, before any request can be sent.
 */
package com.torremex.www.denizspa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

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
 * A new user's name and, optionally, e-mail, sent with updateProfile before Master opens.
 */
public class CompleteProfile extends AppCompatActivity {

    private EditText firstName, lastName, email;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this screen's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_profile);
        UtilityHelper.getTokens(this);
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        email = findViewById(R.id.email);
        Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate runs first, so a bad field shows its error even when offline. The
                // connection check runs only once the fields pass.
                if (validate() && Dialogs.isConnectedDialog(CompleteProfile.this, false)) {
                    save();
                }
            }
        });
    }

    private boolean validate() {
        // A first name shorter than two characters after trimming fails; for example, " A " trims
        // to "A". The last name is not checked.
        if (firstName.getText().toString().trim().length() < 2) {
            firstName.setError(getString(R.string.EnterName_st));
            return false;
        }
        String mail = email.getText().toString().trim();
        // An empty e-mail is allowed. Only a non-empty one must match the platform's e-mail
        // pattern.
        if (!mail.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            email.setError(getString(R.string.InvalidEmail_st));
            return false;
        }
        return true;
    }

    private void save() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The values are trimmed the same way validate trimmed them, so what was checked is
            // what is sent.
            jsonObject.put("FirstName", firstName.getText().toString().trim());
            jsonObject.put("LastName", lastName.getText().toString().trim());
            jsonObject.put("Email", email.getText().toString().trim());
        } catch (JSONException e) {
        }
        // The body goes out as UTF-8 JSON, with the access token and language as separate
        // arguments. No progress bar is given to the callback.
        RetrofitClient.getInstance(this).getAPIWorker().updateProfile(
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()),
                GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new ServerCallback<DefaultResponse>(this, null) {
            @Override
            public void onSucceeded(DefaultResponse body) {
                Intent intent = new Intent(CompleteProfile.this, Master.class);
                // NEW_TASK together with CLEAR_TASK drops this screen and everything under it, so
                // back from Master cannot return to the form.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
