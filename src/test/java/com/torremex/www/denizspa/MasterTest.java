/*
 * Exercises Master, the home screen, against the test backend, and provides helpers other test
 * classes reuse: badge() reads the counter beside an icon and storeBasket() puts basket JSON into
 * the app's local database before a screen starts. The tests cover the slider and home list
 * opening services, the badges, the sign-in prompt when signed out, the order of back steps, the
 * drawer's entries, the opening-hours text and the launch counter behind the rating prompt. The
 * drawer is reached by reflection on a private field.
 */
package com.torremex.www.denizspa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.rd.PageIndicatorView;
import com.torremex.www.denizspa.addToBasket.AddToBasketActivity;
import com.torremex.www.denizspa.database.ApiHelper;
import com.torremex.www.denizspa.host.AppHost;
import com.torremex.www.denizspa.utils.BadgeView;
import com.torremex.www.denizspa.utils.GlobalConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/**
 * The home screen, its slider, badges, drawer and back steps, and the rate-app prompt.
 */
public class MasterTest extends AppTestBase {

    /**
     * Searches the icon's parent frame for a visible BadgeView and returns its text, so null means
     * no badge is showing.
     */
    static String badge(View icon) {
        ViewGroup frame = (ViewGroup) icon.getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof BadgeView && child.getVisibility() == View.VISIBLE) {
                return ((BadgeView) child).getText().toString();
            }
        }
        return null;
    }

    /**
     * Stores the JSON under the key "Basket" through the database's SetApp with callbacks that do
     * nothing; since nothing signals completion, the settle that follows is what gives the write
     * time to land.
     */
    static void storeBasket(android.content.Context context, String json) throws InterruptedException {
        ApiHelper helper = new ApiHelper(context);
        GlobalConstants.db.SetApp("Basket", json, 0, new com.torremex.www.denizspa.database.DataBaseAble() {
            public void GetApp_db(String key, String result, int code) {
            }

            public void SetApp_db(String key, int code) {
            }

            public void SetCache_db(String key, int code) {
            }

            public void GetCache_db(String key, String result, int code) {
            }
        }, helper.App, helper.Cache);
        AppHost.settle(200);
    }

    @Test
    public void signedInItShowsTheSliderAndCountsUnreadNotificationsAndTheBasket() throws Exception {
        signIn("0551112222");
        // Two items make the basket badge read 2; an ItemId per item is enough for the count.
        storeBasket(app, "{\"BasketItems\":[{\"ItemId\":11},{\"ItemId\":12}]}");
        Master master = start(Master.class);
        waitFor("the badges", () -> badge(master.findViewById(R.id.basket)) != null
                && badge(master.findViewById(R.id.notification)) != null);
        assertEquals("2", badge(master.findViewById(R.id.basket)));
        assertEquals("1", badge(master.findViewById(R.id.notification)));
        ViewPager slider = master.findViewById(R.id.slider);
        // Two slides are seeded, and the page indicator must count the same.
        assertEquals(2, slider.getAdapter().getCount());
        assertEquals(2, ((PageIndicatorView) master.findViewById(R.id.pageIndicatorView)).getCount());
    }

    @Test
    public void aSlideOrAHomeRowWithAServiceOpensIt() throws Exception {
        // Threads alive before the screen exists are recorded so the final check looks only at
        // timer threads it started.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        org.robolectric.android.controller.ActivityController<Master> screen = org.robolectric.Robolectric.buildActivity(Master.class).setup();
        Master master = screen.get();
        ViewPager slider = master.findViewById(R.id.slider);
        waitFor("slides", () -> slider.getAdapter() != null);
        slider.setCurrentItem(0, false);
        AppHost.settle(100);
        slider.getChildAt(0).findViewById(R.id.sliderImage).performClick();
        Intent slide = started();
        assertEquals(AddToBasketActivity.class.getName(), slide.getComponent().getClassName());
        assertEquals("Hot Stone Massage", slide.getStringExtra("Title"));
        assertEquals(12, slide.getIntExtra("id", 0));

        ListView services = master.findViewById(R.id.viewpager).findViewById(R.id.listview);
        waitFor("services", () -> services.getCount() == 4);
        services.performItemClick(null, 0, 0);
        Intent row = started();
        assertEquals("Turkish Bath", row.getStringExtra("Title"));
        assertEquals(11, row.getIntExtra("id", 0));
        assertTrue(row.getBooleanExtra("HasOnlineOrdering", false));

        // Leaving the screen stops the slider's timer.
        screen.destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its thread "Timer-" followed by a number, which is how the
            // slider's timer is picked out.
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                // Each new timer thread gets two seconds to end after destroy before it must be
                // dead.
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void signedOutItsActionsOfferSignInAndThePushIdIsSent() throws Exception {
        Master master = start(Master.class);
        click(master, R.id.basket);
        // The dialog text joins the title and content with a colon.
        assertEquals(master.getString(R.string.SignIn_st) + ": " + master.getString(R.string.SignInDesc_st), dialogText());
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_buttonDefaultPositive).performClick();
        assertEquals(SignUp.class.getName(), started().getComponent().getClassName());
        // The push id stored under the "playerId" preference reaches the backend even with no user
        // signed in.
        assertTrue(String.join("\n", backend.log).contains("Push device registered: "
                + com.torremex.www.denizspa.utils.UtilityHelper.getPref("playerId", app)));
    }

    @Test
    public void backClosesTheDrawerThenReturnsHomeThenHidesTheBranchesThenLeaves() throws Exception {
        Master master = start(Master.class);
        ViewPager pager = master.findViewById(R.id.viewpager);
        View branches = master.findViewById(R.id.branchesLayout);
        pager.setCurrentItem(1);
        branches.setVisibility(View.VISIBLE);
        com.mikepenz.materialdrawer.Drawer drawer = drawerOf(master);
        drawer.getDrawerLayout().openDrawer(drawer.getSlider(), false);

        master.onBackPressed();
        // With the drawer open, back leaves the page at 1.
        assertEquals(1, pager.getCurrentItem());
        drawer.getDrawerLayout().closeDrawer(drawer.getSlider(), false);
        master.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, branches.getVisibility());
        master.onBackPressed();
        // Back on the home page with the branches showing hides them (INVISIBLE, not GONE) and
        // keeps the screen open; only the next back finishes it.
        assertEquals(View.INVISIBLE, branches.getVisibility());
        assertFalse(master.isFinishing());
        master.onBackPressed();
        assertTrue(master.isFinishing());
    }

    @Test
    public void theDrawerOpensTheAppsOwnScreensAndSignsOut() throws Exception {
        Master signedOut = start(Master.class);
        // Signed out, a drawer entry brings up the sign-in prompt instead of its screen.
        drawerOf(signedOut).setSelection(1, true);
        assertEquals(signedOut.getString(R.string.SignIn_st) + ": " + signedOut.getString(R.string.SignInDesc_st), dialogText());

        signIn(SARA);
        Master master = start(Master.class);
        com.mikepenz.materialdrawer.Drawer drawer = drawerOf(master);
        assertEquals(7, drawer.getDrawerItems().size());
        Object[][] entries = {{1, com.torremex.www.denizspa.ordering.OrderHistory.class},
                {2, com.torremex.www.denizspa.ordering.VouchersHistory.class}, {3, RewardsListActivity.class},
                {4, MyPoints.class}, {5, Notifications.class}};
        for (Object[] entry : entries) {
            drawer.setSelection((Integer) entry[0], true);
            assertEquals(((Class<?>) entry[1]).getName(), started().getComponent().getClassName());
        }
        // Entry 6 signs out, clearing SessionToken and returning to SignUp.
        drawer.setSelection(6, true);
        waitFor("sign-out", () -> GlobalConstants.SessionToken == null);
        assertEquals(SignUp.class.getName(), started().getComponent().getClassName());
    }

    private static com.mikepenz.materialdrawer.Drawer drawerOf(Master master) throws Exception {
        // The drawer lives in a private field named drawer, read by reflection, so renaming that
        // field breaks these tests.
        java.lang.reflect.Field field = Master.class.getDeclaredField("drawer");
        field.setAccessible(true);
        return (com.mikepenz.materialdrawer.Drawer) field.get(master);
    }

    @Test
    public void whenClosedItDescribesTheHoursWithMorningAndEvening() throws Exception {
        signIn(SARA);
        backend.setNow(LocalDate.now().atTime(23, 30));
        start(Master.class);
        waitFor("the hours", () -> !GlobalConstants.canOrder);
        // 23:30 falls outside the seeded hours, so canOrder turns false and each end of the closed
        // period is tagged Morning or Evening.
        assertEquals("We do not take orders from 23:00 Evening to 9:00 Morning.", GlobalConstants.canOrderDesc);

        JsonObject hours = backend.seed().getAsJsonObject("OpeningHours");
        hours.addProperty("From", "12:00");
        hours.addProperty("To", "22:00");
        backend.setNow(LocalDate.now().atTime(8, 0));
        start(Master.class);
        waitFor("the new hours", () -> GlobalConstants.canOrderDesc.contains("22:00"));
        // With hours of 12:00 to 22:00 at 08:00 the shop is closed, and 12:00 itself is tagged
        // Evening.
        assertEquals("We do not take orders from 22:00 Evening to 12:00 Evening.", GlobalConstants.canOrderDesc);

        // With no language stored, the hours are read in the device's.
        com.torremex.www.denizspa.utils.UtilityHelper.putPref("UserLanguage", null, app);
        // Clearing the description first keeps the wait below from matching text left by the
        // previous start.
        GlobalConstants.canOrderDesc = "";
        start(Master.class);
        waitFor("the hours again", () -> GlobalConstants.canOrderDesc.contains("22:00"));
    }

    @Test
    public void theFifteenthCountedLaunchAsksForARatingAndStartsTheCountAgain() throws Exception {
        Intent launch = new Intent(app, Master.class).putExtra("openAppCount", true);
        start(Master.class, launch);
        // A launch carrying the openAppCount extra bumps the stored counter, here to 6, and no
        // dialog is shown.
        assertEquals(6, GlobalConstants.openAppCount);
        assertNull(ShadowDialog.getLatestDialog());
        ApiHelper helper = new ApiHelper(app);
        // With 15 stored, the next counted launch shows the rating prompt and the count restarts
        // at 1.
        storeCounter(helper, "15");
        start(Master.class, launch);
        assertEquals(app.getString(R.string.RateAppTitle_st) + ": ", dialogText());
        assertEquals(1, GlobalConstants.openAppCount);
    }

    private void storeCounter(ApiHelper helper, String value) throws InterruptedException {
        // Writes straight into the App table with INSERT OR REPLACE, overwriting any existing
        // openAppCount row, so the value is in place with no callback or settle.
        helper.App.execSQL("INSERT OR REPLACE INTO App (AppKey, AppValue) VALUES (?, ?)", new Object[]{"openAppCount", value});
    }
}
