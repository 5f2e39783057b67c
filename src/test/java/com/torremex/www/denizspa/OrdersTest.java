/*
 * Drives the order screens from end to end against the test backend. placeCashOrder puts one item
 * with an option in the basket and checks it out for cash, either now or at a date chosen for
 * tomorrow morning. history opens the order list once it has rows. The first test moves the
 * backend clock past the order's day, then follows one order from its list row into the details
 * screen, rates it and orders it again into a new checkout. The second test compares a scheduled
 * order with an immediate one and rates from a list row.
 */
package com.torremex.www.denizspa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.denizspa.items.Basket;
import com.torremex.www.denizspa.ordering.CheckOutOrder;
import com.torremex.www.denizspa.ordering.OrderDetails;
import com.torremex.www.denizspa.ordering.OrderHistory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The orders placed through the app, listed, opened, rated and ordered again.
 */
public class OrdersTest extends AppTestBase {

    private void placeCashOrder(boolean later) throws Exception {
        // The option named here is what the reorder test later expects as the first option on the
        // first checkout row.
        BasketTest.add(this, 11, 1, "Argan oil");
        CheckOutOrder checkout = start(CheckOutOrder.class);
        waitFor("the basket", () -> ((ListView) checkout.findViewById(R.id.listviewCheckOut)).getCount() > 1);
        click(checkout, R.id.CashLayout);
        if (later) {
            checkout.findViewById(R.id.LaterRadioButton).performClick();
            click(checkout, R.id.SelectDateTimeLayout);
            // The date picker's answer is fed back as an OK result for the activity just started,
            // with a StartDate of tomorrow at 08:00 in ISO form. The second test reads this time
            // back from the list row.
            org.robolectric.Shadows.shadowOf(checkout).receiveResult(started(), android.app.Activity.RESULT_OK,
                    new Intent().putExtra("StartDate", BasketTest.TOMORROW + "T08:00"));
        }
        click(checkout, R.id.checkOutMainButton);
        // The order counts as placed only once the dialog text starts with the OrderPlaced string,
        // so a different dialog keeps the wait going.
        waitFor("the order", () -> dialogText().startsWith(app.getString(R.string.OrderPlaced_st)));
    }

    /**
     * Casts the newest dialog that Robolectric tracks, so it is only called after a click that
     * opens a MaterialDialog.
     */
    private static MaterialDialog shownDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private ListView history() throws Exception {
        OrderHistory screen = start(OrderHistory.class);
        ListView list = screen.findViewById(R.id.listview);
        waitFor("the orders", () -> list.getAdapter() != null && list.getCount() > 0);
        return list;
    }

    @Test
    public void aPlacedOrderIsListedOpenedRatedAndOrderedAgain() throws Exception {
        signIn(SARA);
        placeCashOrder(false);
        // Moves the backend clock to noon on the day after tomorrow, past the order's day, when
        // the row is expected to read as closed and to offer rating.
        backend.setNow(BasketTest.TOMORROW.plusDays(1).atTime(12, 0));
        ListView list = history();
        // Row 0 is built straight from the adapter with no view to reuse, and it holds the order
        // just placed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.OrderIsClosed_st), text(row, R.id.orderStatusTxt));
        row.findViewById(R.id.ViewOrderLayout).performClick();
        Intent open = started();
        // The first order placed in a test is expected to carry Id "1"; the second test relies on
        // the same numbering when it expects order #2.
        assertEquals("1", open.getStringExtra("Id"));

        OrderDetails details = start(OrderDetails.class, open);
        View page = details.getWindow().getDecorView();
        waitFor("the order", () -> text(page, R.id.OrderIdTxt).endsWith(" 1"));
        // The order total of 207.0 and the grand total of 180.0 differ; the 180.0 matches the
        // reordered line's item total checked below.
        assertEquals("SAR 207.0", text(page, R.id.orderTotal));
        assertEquals("SAR 180.0", text(page, R.id.grandTotal));
        assertEquals(View.VISIBLE, page.findViewById(R.id.RateOrderLayout).getVisibility());
        page.findViewById(R.id.RateOrderLayout).performClick();
        ((RatingBar) shownDialog().getCustomView().findViewById(R.id.ratingBar)).setRating(5);
        // Confirms with the bar set to 5, which should hide the rate entry and leave an "Order #1
        // rated 5.0: " line in the backend log.
        shownDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the rating", () -> page.findViewById(R.id.RateOrderLayout).getVisibility() == View.GONE);
        assertTrue(backend.log.contains("Order #1 rated 5.0: "));

        page.findViewById(R.id.ReOrderLayout).performClick();
        shownDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Either the details screen finishing or a queued activity start ends the wait; follow
        // then takes the checkout that the reorder opened.
        waitFor("checkout", () -> details.isFinishing() || org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
        CheckOutOrder checkout = follow();
        ListView rows = checkout.findViewById(R.id.listviewCheckOut);
        waitFor("the basket", () -> rows.getCount() > 1);
        Basket.BasketItem again = (Basket.BasketItem) rows.getItemAtPosition(0);
        assertEquals("Turkish Bath", again.getItemName());
        assertEquals(180.0, again.getItemTotalPrice(), 0.001);
        assertEquals("Argan oil", again.getItemOptions().get(0).getOptionName());
    }

    @Test
    public void ratedOrdersHideTheRatingAndScheduledOnesShowTheirDate() throws Exception {
        signIn(SARA);
        // The scheduled order is placed first, so in the history it sits at position 1, below the
        // later immediate order at position 0.
        placeCashOrder(true);
        placeCashOrder(false);
        ListView list = history();
        View newest = list.getAdapter().getView(0, null, list);
        View scheduled = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, newest.findViewById(R.id.DeliveryDateTxt).getVisibility());
        assertEquals(View.VISIBLE, scheduled.findViewById(R.id.DeliveryDateTxt).getVisibility());
        // A date written yyyy-MM-dd is matched in the form yyyy/MM/dd, followed by the 08:00
        // chosen at checkout.
        assertTrue(text(scheduled, R.id.DeliveryDateTxt).contains(BasketTest.TOMORROW.toString().replace('-', '/') + " 08:00"));

        backend.setNow(BasketTest.TOMORROW.plusDays(1).atTime(12, 0));
        list = history();
        // After the clock moves, row 0 is the immediate order placed second, which is order #2 in
        // the log check below.
        View closed = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, closed.findViewById(R.id.RateOrderLayout).getVisibility());
        closed.findViewById(R.id.RateOrderLayout).performClick();
        Intent rate = started();
        // From the list, the rate entry opens the details screen with a Rate flag, and that screen
        // is expected to raise the rating dialog by itself.
        assertTrue(rate.getBooleanExtra("Rate", false));
        start(OrderDetails.class, rate);
        waitFor("the rating dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && shownDialog().getCustomView() != null);
        // Confirms without touching the bar, so the backend records 0.0 for order #2.
        shownDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the rating", () -> backend.log.contains("Order #2 rated 0.0: "));
        // The history must be opened again to see the rated state, after which row 0 no longer
        // shows the rate entry.
        list = history();
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.RateOrderLayout).getVisibility());
    }
}
