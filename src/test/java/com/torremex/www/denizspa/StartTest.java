/*
 * Checks where the launcher Splash sends the user. With the DenizSpa preferences cleared, a first
 * launch opens the story board, and either its last page or a back press leads to sign-up; the
 * device locale decides the stored language. A later launch goes to Master with a launch count. A
 * launch carrying StackTrace and ClassName extras sends a crash report before it goes on.
 */
package com.torremex.www.denizspa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.torremex.www.denizspa.host.AppHost;
import com.torremex.www.denizspa.storyboard.StoryBoardActivty;
import com.torremex.www.denizspa.utils.UtilityHelper;

import org.junit.Test;

/**
 * The launcher's routes, the crash report, and the story board.
 */
public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchGoesThroughTheStoryBoardToSignUp() throws Exception {
        app.getSharedPreferences("DenizSpa", 0).edit().clear().commit();
        start(Splash.class);
        StoryBoardActivty board = follow();
        // Four presses of Next move from page 1 to the last page, where GoToApp is expected to be
        // visible once the page change has settled.
        for (int page = 1; page < 5; page++) {
            click(board, R.id.Next);
        }
        AppHost.settle(500);
        assertEquals(View.VISIBLE, board.findViewById(R.id.GoToApp).getVisibility());
        click(board, R.id.GoToApp);
        assertEquals(SignUp.class.getName(), started().getComponent().getClassName());
        assertEquals("en", UtilityHelper.getPref("UserLanguage", app));
    }

    @Test
    public void anArabicDeviceGetsArabicAndBackLeavesTheStoryBoardForSignUp() throws Exception {
        app.getSharedPreferences("DenizSpa", 0).edit().clear().commit();
        java.util.Locale device = java.util.Locale.getDefault();
        // The default locale is Arabic only while Splash starts and is put back in finally, so
        // other tests keep the device locale. Arabic is stored as "ar" with a language value of 1.
        java.util.Locale.setDefault(new java.util.Locale("ar"));
        try {
            start(Splash.class);
        } finally {
            java.util.Locale.setDefault(device);
        }
        assertEquals("ar", UtilityHelper.getPref("UserLanguage", app));
        assertEquals(1, com.torremex.www.denizspa.utils.GlobalConstants.UserLanguageValue);
        StoryBoardActivty board = follow();
        board.onBackPressed();
        assertEquals(SignUp.class.getName(), started().getComponent().getClassName());
        assertTrue(board.isFinishing());
    }

    @Test
    public void laterLaunchesOpenMasterCountingTheLaunch() throws Exception {
        start(Splash.class);
        // The first launch's intent is taken and dropped, so the next call to started reads the
        // second launch's Master intent.
        started();
        start(Splash.class);
        Intent master = started();
        assertEquals(Master.class.getName(), master.getComponent().getClassName());
        assertTrue(master.hasExtra("openAppCount"));
    }

    @Test
    public void aCrashRelaunchReportsTheStackTraceThenGoesOn() throws Exception {
        Intent crash = new Intent(app, Splash.class);
        crash.putExtra("StackTrace", "java.lang.IllegalStateException: boom ");
        crash.putExtra("ClassName", "OrderDetails ");
        start(Splash.class, crash);
        // ClassName ends in a space, but the log line has OrderDetails followed directly by a
        // colon, so the name is expected to be trimmed.
        waitFor("the report", () -> String.join("\n", backend.log).contains("Crash in OrderDetails: java.lang.IllegalStateException: boom"));
        assertEquals(StoryBoardActivty.class.getName(), started().getComponent().getClassName());
    }
}
