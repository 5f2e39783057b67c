/*
 * Opens the loyalty tab on Master's second page, and the Notifications screen on its own, against
 * the test backend. The rewards list is reached through the points text's parent because other
 * pages also hold a view with the id listview. The notification test spans two screens: reading
 * them on one must leave no badge on the next.
 */
package com.torremex.www.denizspa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.torremex.www.denizspa.host.AppHost;
import com.torremex.www.denizspa.utils.GlobalConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The Loyalty tab's points and rewards, and the notifications screen.
 */
public class LoyaltyTest extends AppTestBase {

    /**
     * Passes no view to reuse, so each call builds a fresh row.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pointsBuyARewardUntilTheyRunShort() throws Exception {
        signIn(SARA);
        // Gives the first reward a local image URL so the reuse check at the end has one row with
        // an image.
        backend.seed().getAsJsonArray("Rewards").get(0).getAsJsonObject().addProperty("ImageUrl", "file:///facial.png");
        Master master = start(Master.class);
        ((ViewPager) master.findViewById(R.id.viewpager)).setCurrentItem(1);
        View tab = master.findViewById(R.id.pointsText).getRootView();
        ListView rewards = (ListView) ((View) master.findViewById(R.id.pointsText).getParent()).findViewById(R.id.listview);
        waitFor("the rewards", () -> rewards.getAdapter() != null && rewards.getCount() == 3);
        assertEquals("You have 320 points", text(tab, R.id.pointsText));

        row(rewards, 0).findViewById(R.id.rewardRedeemButton).performClick();
        // Going from 320 to 20 points means the first reward costs 300.
        waitFor("the new points", () -> text(tab, R.id.pointsText).equals("You have 20 points"));
        assertEquals(master.getString(R.string.RewardRedeemed_st), ShadowToast.getTextOfLatestToast());

        row(rewards, 0).findViewById(R.id.rewardRedeemButton).performClick();
        // 20 points fall short of that cost; code 22 is the one ErrorsTest shows with the
        // not-enough-points message.
        waitFor("the refusal", () -> dialogText().startsWith("Oops 22"));

        row(rewards, 1).findViewById(R.id.RewardImage).performClick();
        assertEquals("Turkish bath", started().getStringExtra("Title"));

        // A row reused for a reward with no image shows none.
        View withImage = row(rewards, 0);
        assertNotNull(((ImageView) withImage.findViewById(R.id.RewardImage)).getDrawable());
        // The second reward, which has no image, is rendered into the row that already shows one.
        assertNull(((ImageView) rewards.getAdapter().getView(1, withImage, rewards).findViewById(R.id.RewardImage)).getDrawable());
    }

    @Test
    public void signedOutTheTabOffersSignIn() throws Exception {
        Master master = start(Master.class);
        View loyalty = (View) master.findViewById(R.id.pointsText).getParent();
        assertEquals(View.VISIBLE, loyalty.findViewById(R.id.signInLayout).getVisibility());
        // Signed out, the rewards list is hidden and the sign-in layout takes its place.
        assertEquals(View.GONE, loyalty.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void shownNotificationsAreMarkedReadSoTheBadgeGoes() throws Exception {
        signIn("0551112222");
        Notifications notifications = start(Notifications.class);
        ListView list = notifications.findViewById(R.id.listview);
        waitFor("the list", () -> list.getAdapter() != null);
        assertEquals("Welcome to Deniz Spa", text(row(list, 0), android.R.id.text1));
        // The fixed pauses let the read marks reach the backend and Master's start-up requests
        // answer before the badge is read.
        AppHost.settle(300);
        Master master = start(Master.class);
        waitFor("the count", () -> GlobalConstants.canOrderDesc != null && !master.isFinishing());
        AppHost.settle(500);
        assertNull(MasterTest.badge(master.findViewById(R.id.notification)));
    }
}
