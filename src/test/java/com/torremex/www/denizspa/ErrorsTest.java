/*
 * Feeds error responses and direct calls to ErrorUtils with a SignUp screen held in a
 * WeakReference, then reads back the dialog, whose text takes the form "Oops <code>: <message>".
 */
package com.torremex.www.denizspa;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.torremex.www.denizspa.restful.ErrorUtils;

import org.junit.Test;

import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * A server error becomes a dialog with its code, in the app's words where it has them.
 */
public class ErrorsTest extends AppTestBase {

    @Test
    public void errorBodiesAndCodesBecomeDialogs() throws Exception {
        WeakReference<Context> screen = new WeakReference<Context>(start(SignUp.class));
        MediaType json = MediaType.parse("application/json");
        // Only the first entry in Errors counts: code 22 is shown with the app's own text for it,
        // and the server's "no" is not used.
        ErrorUtils.parseError(Response.error(400, ResponseBody.create(json,
                "{\"Errors\":[{\"ErrorCode\":22,\"ErrorMessage\":\"no\"},{\"ErrorCode\":5}]}")), screen);
        assertEquals("Oops 22: " + app.getString(R.string.ErrorNotEnoughPoints_st), dialogText());
        // A body that is not JSON falls back to code 9001 and the generic message.
        ErrorUtils.parseError(Response.error(500, ResponseBody.create(json, "<html>down</html>")), screen);
        assertEquals("Oops 9001: " + app.getString(R.string.SomeWrong_st), dialogText());
        ErrorUtils.showErrorDialog(screen, 31, "Try the other branch");
        assertEquals("Oops 31: Try the other branch", dialogText());
        // A null message also falls back to the generic text.
        ErrorUtils.showErrorDialog(screen, 31, null);
        assertEquals("Oops 31: " + app.getString(R.string.SomeWrong_st), dialogText());

        // An answer that comes after its screen is gone shows nothing.
        screen.clear();
        ErrorUtils.parseError(Response.error(400, ResponseBody.create(json, "{\"Errors\":[{\"ErrorCode\":22}]}")), screen);
        // The dialog text is still the one from the last call, so nothing new was shown once the
        // reference was cleared.
        assertEquals("Oops 31: " + app.getString(R.string.SomeWrong_st), dialogText());
        // A callback built with null arguments must take a network failure without throwing.
        new com.torremex.www.denizspa.restful.ServerCallback<com.torremex.www.denizspa.items.DefaultResponse>(null, null) {
            public void onSucceeded(com.torremex.www.denizspa.items.DefaultResponse body) {
            }
        }.onFailure(null, new java.io.IOException("gone"));
    }
}
