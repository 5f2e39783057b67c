/*
 * Drives the checkout screen through whole orders against the test backend and checks what each
 * path leaves behind: footer totals, dialogs, the stored basket and the server's order history.
 * Most tests start from checkout(), which signs in, adds one item through BasketTest and opens
 * checkout from Master's basket button, then waits for the list to load before touching anything.
 * Server-side conditions such as discounts, promo codes, opening hours and the clock are changed
 * through backend.seed() and backend.setNow() before the click that sends the order. The last two
 * tests skip Master and write the basket straight into storage with MasterTest.storeBasket before
 * starting CheckOutOrder directly.
 */
package com.torremex.www.denizspa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;
import com.torremex.www.denizspa.items.OrderHistoryItems;
import com.torremex.www.denizspa.ordering.CheckOutOrder;
import com.torremex.www.denizspa.payfortModels.CardsDialog;
import com.torremex.www.denizspa.utils.GlobalConstants;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Checkout of a basket the app filled, its totals, promo codes and payment.
 */
public class CheckoutTest extends AppTestBase {

    /** Sara's basket holds one Turkish bath with argan oil (180), then checkout opens from Master. */
    private CheckOutOrder checkout() throws Exception {
        signIn(SARA);
        BasketTest.add(this, 11, 1, "Argan oil");
        Master master = start(Master.class);
        click(master, R.id.basket);
        CheckOutOrder screen = follow();
        ListView rows = screen.findViewById(R.id.listviewCheckOut);
        // The list shows one row more than the basket holds (the image test ends with one item and
        // a count of 2), so a count above 1 means the single item has arrived.
        waitFor("the basket", () -> rows.getAdapter() != null && rows.getCount() > 1);
        return screen;
    }

    /**
     * Reads page "1" of the signed-in user's order history and takes its first entry as the order
     * the test just placed; the status IDs asserted on it come from the backend.
     */
    private OrderHistoryItems.UserOrderModel lastOrder() throws Exception {
        return api().getOrderHistory("1", GlobalConstants.AccessToken, 2).execute().body().getUserOrderModel().get(0);
    }

    /**
     * Looks the id up from the window's decor view, so it finds views anywhere in the window and
     * not only inside the content layout.
     */
    private static String footer(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void aCashOrderIsPlacedAndTheBasketEmptied() throws Exception {
        CheckOutOrder screen = checkout();
        // 207.0 is the 180 basket plus 15% tax (180 × 1.15), before any discount, promo or balance
        // is applied.
        assertEquals("SAR 207.0", footer(screen, R.id.orderTotal));
        click(screen, R.id.addNewAddress);
        // The address button starts AddNewAddress; the test only checks the intent and stays on
        // checkout.
        assertEquals(com.torremex.www.denizspa.ordering.AddNewAddress.class.getName(), started().getComponent().getClassName());
        // Choosing cash makes the main button place the order itself; without it, as in the online
        // test, the same button opens the saved-cards dialog.
        click(screen, R.id.CashLayout);
        click(screen, R.id.checkOutMainButton);
        waitFor("the order", () -> dialogText().startsWith(app.getString(R.string.OrderPlaced_st)));
        // A placed cash order empties the stored basket, whereas the failed payment in the next
        // test keeps its one item.
        assertEquals(0, BasketTest.basket(this).length());
        assertEquals(1, lastOrder().getStatusID());
    }

    @Test
    public void anOnlineOrderEndsUnpaidOrCancelled() throws Exception {
        CheckOutOrder screen = checkout();
        click(screen, R.id.checkOutMainButton);
        waitFor("the cards", () -> ShadowDialog.getLatestDialog() instanceof CardsDialog);
        Dialog cards = ShadowDialog.getLatestDialog();
        RecyclerView saved = cards.findViewById(R.id.cardsRecyclerView);
        waitFor("Sara's card", () -> saved.getChildCount() == 1);
        assertEquals("**** 4242", text(saved.getChildAt(0), R.id.cardTitle));
        // Tapping the card title starts the payment SDK's CheckoutActivity; the intent is captured
        // so the test can play that screen itself.
        saved.getChildAt(0).findViewById(R.id.cardTitle).performClick();
        Intent payment = started();
        assertEquals(CheckoutActivity.class.getName(), payment.getComponent().getClassName());
        Activity sdk = start(CheckoutActivity.class, payment);
        // Robolectric does not deliver activity results by itself, so the SDK screen's result code
        // and data are handed back to checkout as the reply to the payment intent.
        shadowOf(screen).receiveResult(payment, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        waitFor("the failure", () -> dialogText().startsWith(app.getString(R.string.PaymentFailed_st)));
        waitFor("the report", () -> String.join("\n", backend.log).contains("Order #1: Payment failed"));
        // Status 10 goes with the failed payment and status 5, below, with the cancelled one.
        assertEquals(10, lastOrder().getStatusID());
        assertEquals(1, BasketTest.basket(this).length());

        click(screen, R.id.checkOutMainButton);
        // The second wait also demands a new dialog instance, since the first CardsDialog would
        // otherwise satisfy it at once.
        waitFor("the cards again", () -> ShadowDialog.getLatestDialog() instanceof CardsDialog
                && ShadowDialog.getLatestDialog() != cards);
        ShadowDialog.getLatestDialog().findViewById(R.id.ExitDialog).performClick();
        // Each attempt creates its own order on the server, so the cancellation is logged against
        // order #2 after the failed #1.
        waitFor("the cancellation", () -> String.join("\n", backend.log).contains("Order #2: Payment cancelled"));
        assertEquals(5, lastOrder().getStatusID());

        // Each start binds the payment service, and each stop lets it go.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        // setup() starts the activity once and restart().resume() starts it a second time, so two
        // start/stop cycles must bring the bound-connection count back to its value before the
        // build.
        org.robolectric.Robolectric.buildActivity(CheckOutOrder.class).setup().pause().stop().restart().resume().pause().stop();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void theTotalTakesTheDiscountThenThePromoThenTheBalanceThenTax() throws Exception {
        // The 10% discount is seeded before checkout() opens the screen, so the first totals
        // already include it.
        backend.seed().addProperty("Discount", 0.1);
        CheckOutOrder screen = checkout();
        // 180 less 10% is 162; SPA20 takes 20% of that, 32.4, leaving 129.6; the balance of 50
        // leaves 79.6, and 15% tax makes 91.54.
        assertEquals("SAR 162.0", footer(screen, R.id.grandDiscountAmount));
        type(screen, R.id.promoEditText, "SPA20");
        click(screen, R.id.promoButton);
        // The promo row becomes visible only after the server accepts the code, so the test waits
        // on it before reading promoTotal.
        waitFor("the promo", () -> screen.findViewById(R.id.promoLinear).getVisibility() == View.VISIBLE);
        assertEquals("SAR 129.6", footer(screen, R.id.promoTotal));
        ((android.widget.CheckBox) screen.findViewById(R.id.redeemCheckBox)).setChecked(true);
        // Ticking the balance box recalculates the footer straight away; no wait is needed before
        // these reads.
        assertEquals("SAR 79.6", footer(screen, R.id.grandTotal));
        assertEquals("SAR 91.54", footer(screen, R.id.orderTotal));
        click(screen, R.id.CashLayout);
        click(screen, R.id.checkOutMainButton);
        waitFor("the order", () -> dialogText().startsWith(app.getString(R.string.OrderPlaced_st)));
        // The order stored on the server carries the same 91.54 the footer showed, compared within
        // 0.001 for floating-point error.
        assertEquals(91.54, api().getOrderDetails("1", GlobalConstants.AccessToken, 2).execute().body().getTotalAmount(), 0.001);
    }

    @Test
    public void theServersRefusalsReachTheirDialogs() throws Exception {
        CheckOutOrder screen = checkout();
        click(screen, R.id.CashLayout);
        // 23:30 falls inside the closed period named in the expected message, so the server
        // refuses with its hours text.
        backend.setNow(java.time.LocalDate.now().atTime(23, 30));
        click(screen, R.id.checkOutMainButton);
        waitFor("the hours", () -> dialogText().contains("We do not take orders from 23:00 to 09:00."));
        // Earlier seed changes and the 23:30 clock stay in force, so the busy dialog appearing
        // shows it takes precedence over the hours, and the closed-today text below takes
        // precedence over busy.
        backend.seed().addProperty("BusyBrand", true);
        click(screen, R.id.checkOutMainButton);
        waitFor("busy", () -> dialogText().startsWith(app.getString(R.string.BusyBrand_st)));
        backend.seed().addProperty("ReceivingOrders", false);
        click(screen, R.id.checkOutMainButton);
        waitFor("closed today", () -> dialogText().endsWith("We are not taking orders today"));
        // None of the refused attempts touched the stored basket's one item.
        assertEquals(1, BasketTest.basket(this).length());
    }

    @Test
    public void eachPromoStatusIsShown() throws Exception {
        CheckOutOrder screen = checkout();
        // Each pair is a code and the name of the string resource its refusal should show;
        // getIdentifier turns that name into the resource id at runtime.
        String[][] codes = {{"OLD10", "PromoExpired_st"}, {"NOPE", "PromoInvalidNumber_st"}, {"SOON", "PromoInvalidNumber_st"}};
        for (String[] code : codes) {
            type(screen, R.id.promoEditText, code[0]);
            click(screen, R.id.promoButton);
            int expected = app.getResources().getIdentifier(code[1], "string", app.getPackageName());
            // Waiting for the promo button to be enabled as well as for the message keeps the next
            // code from being typed while the previous check is still pending.
            waitFor(code[0], () -> app.getString(expected).equals(footer(screen, R.id.ErrorPromoText))
                    && screen.findViewById(R.id.promoButton).isEnabled());
        }
        // A refused code takes nothing off when the totals are worked out again: 180 less the
        // balance of 50, and 15% tax.
        ((android.widget.CheckBox) screen.findViewById(R.id.redeemCheckBox)).setChecked(true);
        // No refused code leaves the promo row showing.
        assertEquals(View.GONE, screen.findViewById(R.id.promoLinear).getVisibility());
        assertEquals("SAR 149.5", footer(screen, R.id.orderTotal));
        ((android.widget.CheckBox) screen.findViewById(R.id.redeemCheckBox)).setChecked(false);
        type(screen, R.id.promoEditText, "TAKE50");
        click(screen, R.id.promoButton);
        waitFor("TAKE50", () -> screen.findViewById(R.id.promoLinear).getVisibility() == View.VISIBLE);
        click(screen, R.id.checkOutMainButton);
        // With TAKE50 applied the order is refused by the minimum-amount dialog, asserted straight
        // after the click.
        assertTrue(dialogText().startsWith(app.getString(R.string.MinimumOrderAmount_st)));
        // A second press of the promo button with a code applied removes it, clearing the field
        // and hiding the promo row.
        click(screen, R.id.promoButton);
        assertEquals("", footer(screen, R.id.promoEditText));
        assertEquals(View.GONE, screen.findViewById(R.id.promoLinear).getVisibility());

        // Nor does a refused code's minimum hold the order back.
        ((com.google.gson.JsonObject) backend.seed().getAsJsonArray("PromoCodes").get(2)).addProperty("MinimumOrderAmount", 500);
        type(screen, R.id.promoEditText, "OLD10");
        click(screen, R.id.promoButton);
        // OLD10 is refused as expired by the first loop pair, so once the button is enabled again
        // the cash order goes through despite the raised minimum.
        waitFor("OLD10 again", () -> screen.findViewById(R.id.promoButton).isEnabled());
        click(screen, R.id.CashLayout);
        click(screen, R.id.checkOutMainButton);
        waitFor("the order", () -> dialogText().startsWith(app.getString(R.string.OrderPlaced_st)));
    }

    @Test
    public void laterNeedsADateWhichTheOrderThenCarries() throws Exception {
        CheckOutOrder screen = checkout();
        screen.findViewById(R.id.LaterRadioButton).performClick();
        click(screen, R.id.CashLayout);
        click(screen, R.id.checkOutMainButton);
        // With the later option chosen and no date picked, the order stops at the choose-date
        // dialog.
        assertTrue(dialogText().startsWith(app.getString(R.string.ChooseYourDateTime_st)));
        click(screen, R.id.SelectDateTimeLayout);
        Intent pick = started();
        String when = BasketTest.TOMORROW + "T18:30";
        // The picker's reply is faked with a StartDate extra in date, "T", 24-hour time form.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("StartDate", when));
        // 18:30 comes back on screen in twelve-hour form, 06:30PM, after the date.
        assertEquals(BasketTest.TOMORROW + " 06:30PM", footer(screen, R.id.dateTimeTextView));
        click(screen, R.id.checkOutMainButton);
        waitFor("the order", () -> dialogText().startsWith(app.getString(R.string.OrderPlaced_st)));
        // The server's copy of the order is marked as scheduled.
        assertTrue(lastOrder().getIsScheduled());
    }

    @Test
    public void aWeightScalesThePriceWhenTheQuantityChanges() throws Exception {
        signIn(SARA);
        // At quantity 1 the stored totals are 20 and 18, so the expected totals after the changes
        // are 20 × 3 = 60 and 18 × 2 = 36.
        MasterTest.storeBasket(app, "{\"BasketItems\":[{\"ItemId\":11,\"ItemName\":\"Oil\",\"ItemPriceUnit\":\"SAR\","
                + "\"ItemPrice\":40,\"ItemWeight\":500,\"ItemQuantity\":1,\"ItemTotalPrice\":20,\"ItemUniqueId\":1,"
                + "\"HasOptions\":false,\"ForSelf\":true,\"itemOptions\":[]},"
                + "{\"ItemId\":12,\"ItemName\":\"Stones\",\"ItemPriceUnit\":\"SAR\",\"ItemPrice\":40,\"ItemWeight\":250,"
                + "\"ItemQuantity\":1,\"ItemTotalPrice\":18,\"ItemUniqueId\":2,\"HasOptions\":true,\"ForSelf\":true,"
                + "\"itemOptions\":[{\"optionId\":1,\"optionPrice\":5},{\"optionId\":2,\"optionPrice\":3}]}]}");
        CheckOutOrder screen = start(CheckOutOrder.class);
        ListView rows = screen.findViewById(R.id.listviewCheckOut);
        // Two items plus the extra row make the count 3.
        waitFor("the basket", () -> rows.getAdapter() != null && rows.getCount() > 2);
        // Row 0 is changed through the activity's own callback and row 1 through its Plus button,
        // so both routes to a quantity change are covered.
        screen.onClickChangeQuantity(0, 3);
        waitFor("the first", () -> quantity(rows, 0) == 3);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.Plus).performClick();
        waitFor("the second", () -> quantity(rows, 1) == 2);
        JSONArray items = BasketTest.basket(this);
        assertEquals(60.0, items.getJSONObject(0).getDouble("ItemTotalPrice"), 0.001);
        assertEquals(36.0, items.getJSONObject(1).getDouble("ItemTotalPrice"), 0.001);
    }

    private static int quantity(ListView rows, int position) {
        return ((com.torremex.www.denizspa.items.Basket.BasketItem) rows.getItemAtPosition(position)).getItemQuantity();
    }

    @Test
    public void aRowsImageOpensLargeAndItsDeleteAsksFirst() throws Exception {
        java.io.File file = new java.io.File(app.getCacheDir(), "facial.png");
        // Writes a real 8×8 PNG to the cache directory so the row has a local file URL that
        // decodes to an image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        String imageUrl = file.toURI().toString();
        signIn(SARA);
        MasterTest.storeBasket(app, "{\"BasketItems\":[{\"ItemId\":13,\"ItemName\":\"Facial\",\"ItemPriceUnit\":\"SAR\","
                + "\"ItemURL\":\"" + imageUrl + "\",\"ItemQuantity\":1,\"ItemTotalPrice\":180,\"ItemUniqueId\":5,"
                + "\"ItemPriceId\":131,\"ForSelf\":true},{\"ItemId\":11,\"ItemName\":\"Bath\",\"ItemPriceUnit\":\"SAR\","
                + "\"ItemQuantity\":1,\"ItemTotalPrice\":150,\"ItemUniqueId\":6,\"ItemPriceId\":111,\"ForSelf\":true}]}");
        CheckOutOrder screen = start(CheckOutOrder.class);
        ListView rows = screen.findViewById(R.id.listviewCheckOut);
        waitFor("the basket", () -> rows.getAdapter() != null && rows.getCount() > 2);
        // The position-0 row is built once and kept, so the later clicks act on this same view.
        View facial = rows.getAdapter().getView(0, null, rows);
        // Its row, reused for an item with no image, shows none.
        waitFor("the image", () -> ((ImageView) facial.findViewById(R.id.image)).getDrawable() != null);
        // Position 1 is rendered into a freshly built position-0 row, so an image left over in a
        // reused row would fail the null check.
        assertNull(((ImageView) rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows).findViewById(R.id.image)).getDrawable());
        // Minus at quantity 1 removes nothing; the length check below still finds both items.
        facial.findViewById(R.id.Minus).performClick();
        facial.findViewById(R.id.image).performClick();
        Intent image = started();
        assertEquals("Facial", image.getStringExtra("Title"));
        assertEquals(imageUrl, image.getStringExtra("ImageURL"));
        facial.findViewById(R.id.delete).performClick();
        // The delete press alone leaves both items stored; only the confirmation dialog's positive
        // button removes one.
        assertEquals(1 + 1, BasketTest.basket(this).length());
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_buttonDefaultPositive).performClick();
        waitFor("the removal", () -> rows.getCount() == 2);
        // The Bath item, unique id 6, is now first in the stored basket.
        assertEquals(6, BasketTest.basket(this).getJSONObject(0).getInt("ItemUniqueId"));
        assertEquals(1, quantity(rows, 0));
    }
}
