/*
 * Covers sign-in by SMS code and what follows it, against the test backend. SARA is a number the
 * backend already knows, while 0551112222 is treated as new and is sent to complete a profile
 * first. The last test expires the access tokens to check that a request renews them. It then
 * resets the backend so the renewal is refused, and expects the app to clear its tokens and return
 * to sign-up.
 */
package com.torremex.www.denizspa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;

import org.junit.Test;

/**
 * Sign-in by SMS code, the new user's profile, sign-out, and the refresh of an expired token.
 */
public class SignInTest extends AppTestBase {

    @Test
    public void aKnownNumberSignsInToMasterWithItsTokensStored() throws Exception {
        Intent next = signIn(SARA);
        assertEquals(Master.class.getName(), next.getComponent().getClassName());
        assertNotNull(UtilityHelper.getPref("SessionToken", app));
        // The stored access token keeps its "bearer " prefix and is the same string that
        // GlobalConstants holds.
        assertTrue(UtilityHelper.getPref("AccessToken", app).startsWith("bearer "));
        assertEquals(UtilityHelper.getPref("AccessToken", app), GlobalConstants.AccessToken);
    }

    @Test
    public void aNewNumberCompletesItsProfileFirst() throws Exception {
        Intent next = signIn("0551112222");
        assertEquals(CompleteProfile.class.getName(), next.getComponent().getClassName());
        CompleteProfile profile = start(CompleteProfile.class, next);
        // Saving with an empty first name only sets an error on the field; once Noura is typed,
        // saving finishes the screen and starts Master.
        click(profile, R.id.saveButton);
        assertNotNull(((EditText) profile.findViewById(R.id.firstName)).getError());
        type(profile, R.id.firstName, "Noura");
        click(profile, R.id.saveButton);
        waitFor("Master", profile::isFinishing);
        assertEquals(Master.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aShortNumberIsRefusedOnTheScreen() throws Exception {
        SignUp signUp = start(SignUp.class);
        // Five digits are refused on the screen itself, so no request reaches the backend and its
        // log stays empty.
        type(signUp, R.id.mobileNumber, "05512");
        click(signUp, R.id.sendButton);
        assertNotNull(((EditText) signUp.findViewById(R.id.mobileNumber)).getError());
        assertTrue(backend.log.isEmpty());
    }

    @Test
    public void aWrongCodeShowsTheServersErrorAndAResendMakesANewCode() throws Exception {
        SignUp signUp = start(SignUp.class);
        type(signUp, R.id.mobileNumber, SARA);
        click(signUp, R.id.sendButton);
        waitFor("the code", () -> signUp.findViewById(R.id.codeLayout).getVisibility() == View.VISIBLE);
        String first = backend.lastSmsCode(SARA);
        // Whatever code the backend sent, a different one is typed: 1111 if the code was 0000, and
        // 0000 otherwise.
        type(signUp, R.id.verificationCode, first.equals("0000") ? "1111" : "0000");
        click(signUp, R.id.verifyButton);
        // The dialog text must start with "Oops 5" and also contain the invalid-code message
        // checked next.
        waitFor("the error", () -> dialogText().startsWith("Oops 5"));
        assertTrue(dialogText().contains(signUp.getString(R.string.ErrorInvalidVerificationCode_st)));
        click(signUp, R.id.resendCode);
        // The resend brings the log to two entries, and no session token is stored because no code
        // was accepted.
        waitFor("a second SMS", () -> backend.log.size() == 2);
        assertNull(UtilityHelper.getPref("SessionToken", app));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndARefusedRefreshSignsOut() throws Exception {
        signIn("0551112222");
        String token = GlobalConstants.AccessToken;
        // With every access token expired, the Notifications request needs a new one, and the
        // screen must still load its single notification.
        backend.expireAccessTokens();
        Notifications notifications = start(Notifications.class);
        waitFor("the list", () -> notifications.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNotEquals(token, UtilityHelper.getPref("AccessToken", app));
        assertEquals(1, ((android.widget.ListView) notifications.findViewById(R.id.listview)).getCount());

        // After the reset the backend refuses the renewal, so the app is expected to clear both
        // tokens.
        backend.reset();
        start(Notifications.class);
        waitFor("sign-out", () -> GlobalConstants.SessionToken == null);
        assertNull(UtilityHelper.getPref("AccessToken", app));
        // Takes started intents one by one until one for SignUp comes up, passing over any
        // activity started before it.
        while (!SignUp.class.getName().equals(started().getComponent().getClassName())) {
            continue;
        }
    }
}
