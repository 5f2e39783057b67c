/*
 * Base for the Robolectric tests. Before each test it resets the backend from AppHost, pins its
 * clock to noon today and points RetrofitClient at it. It also sets back the static tokens,
 * language and ordering flags that GlobalConstants keeps from one test to the next. Helpers start
 * activities and then let queued work run through AppHost.settle, poll conditions with waitFor,
 * read and drive views, and pass an intent the app started on to the next screen. signIn walks the
 * SMS sign-in on SignUp, taking the code from the backend.
 */
package com.torremex.www.denizspa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.denizspa.backend.SpaBackend;
import com.torremex.www.denizspa.host.AppHost;
import com.torremex.www.denizspa.restful.APIWorker;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Runs the app as the host does, against the backend stand-in, reset for each test and set to
 * noon today.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The mobile number the tests sign in with.
     */
    protected static final String SARA = "0550000001";

    protected SpaBackend backend;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        backend = AppHost.backend();
        // reset clears what earlier tests left behind, and setNow fixes the backend's time at noon
        // of the current day.
        backend.reset();
        backend.setNow(LocalDate.now().atTime(12, 0));
        app = RuntimeEnvironment.getApplication();
        // The REST client is cached, so it must be dropped after BASE_URL changes for the new URL
        // to be used.
        RetrofitClient.BASE_URL = backend.apiUrl();
        resetClient();
        // These GlobalConstants fields are static and outlive a test, so each is returned to its
        // starting value.
        GlobalConstants.SessionToken = null;
        GlobalConstants.AccessToken = null;
        GlobalConstants.UserLanguage = "en";
        GlobalConstants.UserLanguageValue = 0;
        GlobalConstants.canOrder = true;
        GlobalConstants.canOrderDesc = "";
        // As after the first launch, which stores the language.
        UtilityHelper.putPref("UserLanguage", "en", app);
        AppHost.installComponents();
    }

    /** Makes the next request build the REST client anew, from RetrofitClient.BASE_URL. */
    protected static void resetClient() throws Exception {
        // Depends on RetrofitClient's private static field being named instance; under another
        // name getDeclaredField throws NoSuchFieldException.
        Field instance = RetrofitClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times with 50 ms of settling before each check, so a condition gets
        // about ten seconds before the test fails naming what it waited for.
        for (int i = 0; i < 200; i++) {
            AppHost.settle(50);
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("Timed out waiting for " + what);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume; the 300 ms settle lets work
        // begun there run before the caller inspects the screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppHost.settle(300);
        return activity;
    }

    protected <T extends Activity> T start(Class<T> type) throws InterruptedException {
        return start(type, new Intent(app, type));
    }

    /** The activity the app started last, and forgets it. */
    protected Intent started() {
        // getNextStartedActivity removes the intent from the queue, so each call yields the next
        // one, and an empty queue fails the test here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    /** Starts the activity the app started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow() throws Exception {
        Intent intent = started();
        // The class is loaded by name from the intent's component, so the intent must name an
        // explicit activity; the cast is unchecked and fails only where the caller uses the
        // result.
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected static String text(View root, int id) {
        // Casts to TextView, which covers EditText and Button; a view of any other type throws
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps the toolbar's navigation icon. */
    protected static void navigateUp(Activity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, so the navigation icon must be the only
        // one for this to tap it alone.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** The title and content of the dialog shown last. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a MaterialDialog is read; any other dialog, or none, gives the empty string, and a
        // dialog without a content view gives its title followed by a colon and a space.
        if (dialog instanceof MaterialDialog) {
            MaterialDialog materialDialog = (MaterialDialog) dialog;
            return materialDialog.getTitleView().getText() + ": "
                    + (materialDialog.getContentView() != null ? materialDialog.getContentView().getText() : "");
        }
        return "";
    }

    /** The app's own API, called at once with the signed-in user's token. */
    protected static APIWorker api() {
        // Goes through getInstance, so it uses the cached client, or a new one after resetClient.
        return RetrofitClient.getInstance(RuntimeEnvironment.getApplication()).getAPIWorker();
    }

    protected static RequestBody json(String json) {
        // OkHttp 3's create, with the media type first and the body text second.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    /** Signs in through SignUp with the code the backend texted; answers the screen that follows. */
    protected Intent signIn(String mobile) throws Exception {
        SignUp signUp = start(SignUp.class);
        type(signUp, R.id.mobileNumber, mobile);
        click(signUp, R.id.sendButton);
        // The code layout becoming visible means a code was sent; the code the backend recorded
        // for this number is typed, and the intent is read only after SignUp is finishing.
        waitFor("the code", () -> signUp.findViewById(R.id.codeLayout).getVisibility() == View.VISIBLE);
        type(signUp, R.id.verificationCode, backend.lastSmsCode(mobile));
        click(signUp, R.id.verifyButton);
        waitFor("sign-in", signUp::isFinishing);
        return started();
    }
}
