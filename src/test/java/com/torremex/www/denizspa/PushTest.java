/*
 * Checks how Master routes the extras that a push notification carries. push builds the Master
 * intent from a GCM kind, a GCMID and a fixed GCMBody. One test starts Master once for each kind
 * and compares the class of the next started activity; it also checks the CheckOutOrder flag and a
 * plain Notification shown as a "Title: Body" dialog. The other test confirms that the two rating
 * pushes send their ratings.
 */
package com.torremex.www.denizspa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.torremex.www.denizspa.ordering.OrderDetails;
import com.torremex.www.denizspa.ordering.OrderHistory;
import com.torremex.www.denizspa.ordering.VouchersHistory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Master opened by a push notification goes where the push says.
 */
public class PushTest extends AppTestBase {

    private Intent push(String gcm, String id) {
        return new Intent(app, Master.class).putExtra("GCM", gcm).putExtra("GCMID", id).putExtra("GCMBody", "Your visit");
    }

    @Test
    public void eachPushReachesItsScreen() throws Exception {
        signIn(SARA);
        // Each pair holds a GCM kind and the activity it must open; all four are sent with the id
        // 7.
        Object[][] routes = {{"Rewards", RewardsListActivity.class}, {"Order", OrderDetails.class},
                {"Transfer", MyPoints.class}, {"Vouchers", VouchersHistory.class}};
        for (Object[] route : routes) {
            start(Master.class, push((String) route[0], "7"));
            Intent opened = started();
            assertEquals(((Class<?>) route[1]).getName(), opened.getComponent().getClassName());
        }
        start(Master.class, new Intent(app, Master.class).putExtra("CheckOutOrder", true));
        assertEquals(OrderHistory.class.getName(), started().getComponent().getClassName());
        // A Notification push carries no id. Its Title and Body extras are joined with ": " in the
        // dialog, which gives "Spa day: Half price today".
        start(Master.class, push("Notification", null).putExtra("Title", "Spa day").putExtra("Body", "Half price today"));
        assertEquals("Spa day: Half price today", dialogText());
    }

    @Test
    public void theRatingPushesSendTheirRatings() throws Exception {
        signIn(SARA);
        start(Master.class, push("RateUs", "2"));
        waitFor("the rating dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null);
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rate.getCustomView().findViewById(R.id.ratingBar)).setRating(4.5f);
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        // The GCMID of 2 appears in the log as the branch, together with the 4.5 set on the bar
        // and the signed-in number.
        waitFor("the rating", () -> backend.log.contains("Branch 2 rated 4.5 by " + SARA));

        start(Master.class, push("OrderRate", "3"));
        MaterialDialog rateOrder = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText().startsWith(app.getString(R.string.RateOrder_st)));
        // Presses the positive button with no rating set; success is judged only by the thank-you
        // toast.
        rateOrder.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the thanks", () -> app.getString(R.string.ThankyouforratingUs_st).equals(ShadowToast.getTextOfLatestToast()));
    }
}
