/*
 * Adds services to the basket through AddToBasketActivity, then reads the stored "Basket" record
 * back from GlobalConstants.db to check quantities, prices, options, gift fields and reservation
 * times. The static helpers take the running test as a parameter so that other test classes can
 * reuse them. open starts the screen for a service id, pickSlot picks tomorrow and a time slot,
 * and add does both before tapping add. The last test calls BasketHelper.addToBasket directly with
 * handmade entries to show when two entries merge and where the merged one ends up.
 */
package com.torremex.www.denizspa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.denizspa.addToBasket.AddToBasketActivity;
import com.torremex.www.denizspa.database.ApiHelper;
import com.torremex.www.denizspa.database.DataBaseAble;
import com.torremex.www.denizspa.host.AppHost;
import com.torremex.www.denizspa.utils.BasketHelper;
import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UiConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * A service with its options, quantity, receiver and time slot, added to the basket.
 */
public class BasketTest extends AppTestBase {

    /**
     * Tomorrow by the device date; AddressTest uses it too.
     */
    static final LocalDate TOMORROW = LocalDate.now().plusDays(1);

    /**
     * online becomes the HasOnlineOrdering extra; the wait ends once the product name loaded for
     * the given id is shown.
     */
    static AddToBasketActivity open(AppTestBase test, int id, boolean online) throws Exception {
        Intent intent = new Intent(test.app, AddToBasketActivity.class).putExtra("Title", "Service")
                .putExtra("id", id).putExtra("UrlImage", "").putExtra("HasOnlineOrdering", online);
        AddToBasketActivity screen = test.start(AddToBasketActivity.class, intent);
        test.waitFor("the service", () -> !text(screen.getWindow().getDecorView(), R.id.productName).isEmpty());
        return screen;
    }

    static void pickSlot(AppTestBase test, AddToBasketActivity screen, int slot) throws Exception {
        click(screen, R.id.dateText);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in the picker; confirming the date makes the screen show that
        // day's slots.
        picker.updateDate(TOMORROW.getYear(), TOMORROW.getMonthValue() - 1, TOMORROW.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView slots = screen.findViewById(R.id.timeSlotsRecycler);
        // Waits until the slot list has more children than slot, so the child at that index
        // exists.
        test.waitFor("the slots", () -> slots.getChildCount() > slot);
        slots.getChildAt(slot).performClick();
        AppHost.settle(100);
    }

    static void add(AppTestBase test, int id, int quantity, String option) throws Exception {
        AddToBasketActivity screen = open(test, id, true);
        LinearLayout options = screen.findViewById(R.id.optionsLayout);
        // Every child of optionsLayout is cast to CheckBox; each one whose label starts with
        // option is ticked, so a prefix that matches none, such as "-", adds no option.
        for (int i = 0; i < options.getChildCount(); i++) {
            CheckBox box = (CheckBox) options.getChildAt(i);
            if (box.getText().toString().startsWith(option)) {
                box.performClick();
            }
        }
        // Quantity starts at one, so plus is tapped quantity minus one times: 2 gives one tap.
        for (int i = 1; i < quantity; i++) {
            click(screen, R.id.Plus);
        }
        pickSlot(test, screen, 0);
        click(screen, R.id.addButton);
        test.waitFor("the basket", screen::isFinishing);
    }

    static JSONArray basket(AppTestBase test) throws Exception {
        ApiHelper helper = new ApiHelper(test.app);
        // The one-element array lets the anonymous callback hand its result out; the answer may
        // arrive later, hence the wait on stored[0].
        final String[] stored = new String[1];
        GlobalConstants.db.GetApp("Basket", 0, new Recorder() {
            @Override
            public void GetApp_db(String key, String result, int code) {
                stored[0] = result;
            }
        }, helper.App, helper.Cache);
        test.waitFor("the stored basket", () -> stored[0] != null);
        // The record is a JSON object whose BasketItems array holds the entries in stored order.
        return new JSONObject(stored[0]).getJSONArray("BasketItems");
    }

    /**
     * A DataBaseAble that records the key passed to SetApp_db, so a test can wait for a basket
     * write to finish; its other callbacks do nothing unless overridden, as basket does.
     */
    static class Recorder implements DataBaseAble {
        String set;

        public void GetApp_db(String key, String result, int code) {
        }

        public void SetApp_db(String key, int code) {
            set = key;
        }

        public void SetCache_db(String key, int code) {
        }

        public void GetCache_db(String key, String result, int code) {
        }
    }

    @Test
    public void twoServicesAreAddedAndTheSameOneAgainAddsToItsQuantity() throws Exception {
        signIn(SARA);
        // Service 11 added with quantity 2 and then 1 merges into one entry of quantity 3, while
        // 12 stays separate.
        add(this, 11, 2, "Argan oil");
        assertEquals(app.getString(R.string.AddedToBasket_st), ShadowToast.getTextOfLatestToast());
        add(this, 12, 1, "-");
        add(this, 11, 1, "Argan oil");
        JSONArray items = basket(this);
        assertEquals(2, items.length());
        // The merged 11 now follows 12, so a merge puts the combined entry at the end; 540.0 for
        // three means 180.0 each, slot 0 is 09:00, and 501 is the Argan oil option.
        assertEquals(12, items.getJSONObject(0).getInt("ItemId"));
        JSONObject bath = items.getJSONObject(1);
        assertEquals(11, bath.getInt("ItemId"));
        assertEquals(3, bath.getInt("ItemQuantity"));
        assertEquals(540.0, bath.getDouble("ItemTotalPrice"), 0.001);
        assertEquals(TOMORROW + " 09:00", bath.getString("ReserveDateTime"));
        assertEquals(501, bath.getJSONArray("itemOptions").getJSONObject(0).getInt("optionId"));
    }

    @Test
    public void aGiftNeedsANumberAndEveryEntryNeedsATime() throws Exception {
        signIn(SARA);
        AddToBasketActivity screen = open(this, 13, true);
        // Tapping add before any slot is picked shows the choose-a-slot toast instead of adding.
        click(screen, R.id.addButton);
        assertEquals(app.getString(R.string.ChooseTimeSlot_st), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.giftRadio).performClick();
        pickSlot(this, screen, 1);
        RecyclerView slots = screen.findViewById(R.id.timeSlotsRecycler);
        // The chosen slot's text turns white while the others keep the accent colour from
        // UiConstants.
        assertEquals(UiConstants.Colors.colorWhite, ((TextView) slots.getChildAt(1).findViewById(R.id.timeSlotsText)).getCurrentTextColor());
        assertEquals(UiConstants.Colors.colorAccent, ((TextView) slots.getChildAt(0).findViewById(R.id.timeSlotsText)).getCurrentTextColor());
        click(screen, R.id.addButton);
        // A gift without a receiver's number sets an error and keeps the screen open; once the
        // number is given, the entry is stored with ForSelf false and slot 1's 10:00.
        assertNotNull(((EditText) screen.findViewById(R.id.giftNumber)).getError());
        assertFalse(screen.isFinishing());
        type(screen, R.id.giftNumber, "0551112222");
        click(screen, R.id.addButton);
        waitFor("the basket", screen::isFinishing);
        JSONObject gift = basket(this).getJSONObject(0);
        assertFalse(gift.getBoolean("ForSelf"));
        assertEquals("0551112222", gift.getString("GiftedMobileNumber"));
        assertEquals(TOMORROW + " 10:00", gift.getString("ReserveDateTime"));
    }

    @Test
    public void aServiceBookedAtTheSpaOnlyCannotBeAdded() throws Exception {
        // No sign-in is needed here: with HasOnlineOrdering false, the order layout is gone and a
        // message takes the slots' place.
        AddToBasketActivity screen = open(this, 14, false);
        assertEquals(View.GONE, screen.findViewById(R.id.orderLayout).getVisibility());
        assertEquals(app.getString(R.string.NoOnlineOrdering_st), text(screen.getWindow().getDecorView(), R.id.noSlotsText));
    }

    private static JSONObject entry(int id, int... options) throws Exception {
        // An entry of quantity 1 and total 10; HasOptions is true only when option ids are given,
        // and itemOptions lists them in the given order.
        JSONObject item = new JSONObject("{\"ItemPriceId\":1,\"ItemWeight\":0,\"ItemInstructions\":\"\",\"ForSelf\":true,"
                + "\"GiftedMobileNumber\":\"\",\"ReserveDateTime\":\"\",\"ItemQuantity\":1,\"ItemTotalPrice\":10}");
        item.put("ItemId", id);
        JSONArray list = new JSONArray();
        for (int option : options) {
            list.put(new JSONObject().put("optionId", option));
        }
        item.put("HasOptions", options.length > 0);
        item.put("itemOptions", list);
        return item;
    }

    private void addEntry(JSONObject item) throws Exception {
        // Waits for SetApp_db to fire, so the next write reads a basket that already holds this
        // entry.
        Recorder recorder = new Recorder();
        BasketHelper.addToBasket(item, recorder, app, 0);
        waitFor("the write", () -> recorder.set != null);
    }

    @Test
    public void entriesMergeOnlyWithTheSameOptionsInTheSameOrder() throws Exception {
        // 1 twice merges into quantity 2 and total 20.0; (2,7,8) and (2,8,7) stay apart because
        // the order differs, and the third add merges with the first (2,7,8) and moves it after
        // (2,8,7).
        addEntry(entry(1));
        addEntry(entry(1));
        addEntry(entry(2, 7, 8));
        addEntry(entry(2, 8, 7));
        addEntry(entry(2, 7, 8));
        JSONArray items = basket(this);
        assertEquals(3, items.length());
        assertEquals(2, items.getJSONObject(0).getInt("ItemQuantity"));
        assertEquals(20.0, items.getJSONObject(0).getDouble("ItemTotalPrice"), 0.001);
        assertEquals(8, items.getJSONObject(1).getJSONArray("itemOptions").getJSONObject(0).getInt("optionId"));
        assertEquals(2, items.getJSONObject(2).getInt("ItemQuantity"));

        JSONArray three = new JSONArray("[1,2,3]");
        // The first call returns the array without index 1; an out-of-range index changes nothing,
        // and the second call still seeing [1,2,3] shows the first call left three as it was.
        assertEquals("[1,3]", BasketHelper.RemoveJSONArray(three, 1).toString());
        assertEquals("[1,2,3]", BasketHelper.RemoveJSONArray(three, 5).toString());
    }
}
