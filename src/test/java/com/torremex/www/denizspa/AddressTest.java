/*
 * Drives AddNewAddress and DateTimeActivity in Robolectric through the helpers of AppTestBase. The
 * address test first points RetrofitClient at a wrong path so the city request fails, then
 * restores the path before the retry. It fills the screen one part at a time, checking after each
 * save which field carries an error. It answers the map and area screens by handing their results
 * back to the address screen with answer. The date test sets the pickers to a past moment and then
 * to a future one, and reads the returned extra.
 */
package com.torremex.www.denizspa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.torremex.www.denizspa.host.AppHost;
import com.torremex.www.denizspa.ordering.AddNewAddress;
import com.torremex.www.denizspa.ordering.DateTimeActivity;
import com.torremex.www.denizspa.ordering.MapActivity;
import com.torremex.www.denizspa.restful.RetrofitClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A new address from checkout, with its location, city and area; and the date screen.
 */
public class AddressTest extends AppTestBase {

    /**
     * Delivers the callee's result code and intent to the caller as the answer to request, as the
     * system does when a started activity finishes; the callee must have set its result first.
     */
    private void answer(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /**
     * The error set on an EditText as text, or null when it has none, so assertNull can show that
     * a field passed its check.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void anAddressIsSavedOnceEachPartIsGiven() throws Exception {
        signIn(SARA);
        // Cities that do not come are asked for again.
        String url = RetrofitClient.BASE_URL;
        // Swapping the path segment makes every call of a freshly built client miss, so the city
        // list fails and the screen offers a retry; resetClient is needed because a client, once
        // built, is kept.
        RetrofitClient.BASE_URL = url.replace("/WebAPI/", "/Missing/");
        resetClient();
        start(AddNewAddress.class);
        // dialogText joins title and content with a colon, so the generic failure string ends the
        // text when it is the dialog's content.
        waitFor("the offer", () -> dialogText().endsWith(app.getString(R.string.SomeWrong_st)));
        // Back closes the offer, so the screen can be left.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // This second start still fails because BASE_URL is still wrong; only once the offer is
        // showing is the URL restored and the client dropped, so the retry button's request
        // reaches the backend.
        AddNewAddress screen = start(AddNewAddress.class);
        waitFor("the offer again", () -> ShadowDialog.getLatestDialog().isShowing());
        RetrofitClient.BASE_URL = url;
        resetClient();
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_buttonDefaultPositive).performClick();
        Spinner cities = screen.findViewById(R.id.CitySpinner);
        // After the retry succeeds, the spinner is expected to hold three cities.
        waitFor("the cities", () -> cities.getAdapter() != null && cities.getAdapter().getCount() == 3);

        type(screen, R.id.addressName, "Home");
        // A four-letter name passes its check, so addressName carries no error even though other
        // parts are still missing.
        click(screen, R.id.saveButton);
        assertNull(error(screen, R.id.addressName));

        // With fine location granted, the network provider enabled and a fix simulated, the map
        // screen can confirm at once, and its result sets the address text.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(21.5433);
        here.setLongitude(39.1728);
        shadowOf(manager).simulateLocation(here);
        click(screen, R.id.MapImageView);
        Intent mapRequest = started();
        MapActivity map = start(MapActivity.class, mapRequest);
        assertTrue(map.findViewById(R.id.confirmButton).isEnabled());
        click(map, R.id.confirmButton);
        answer(screen, mapRequest, map);
        // The coordinates come back with six decimals each, latitude first, separated by a comma
        // and a space.
        assertEquals("21.543300, 39.172800", text(screen.getWindow().getDecorView(), R.id.AddressTextView));

        // Two letters are too short for a name, so the error returns; the name is then set back to
        // Home.
        type(screen, R.id.addressName, "Ho");
        click(screen, R.id.saveButton);
        assertNotNull(error(screen, R.id.addressName));
        type(screen, R.id.addressName, "Home");

        // The first tap comes before any city is picked; the intent that started() reads must
        // carry CityId "1", the city chosen by setSelection(1).
        click(screen, R.id.AreaEditText);
        cities.setSelection(1);
        AppHost.settle(100);
        click(screen, R.id.AreaEditText);
        Intent areaRequest = started();
        assertEquals("1", areaRequest.getStringExtra("CityId"));
        AreaActivity areas = start(AreaActivity.class, areaRequest);
        ListView list = areas.findViewById(R.id.listview);
        waitFor("the areas", () -> list.getAdapter() != null && list.getCount() == 2);
        // Picking the second area writes Al Shati into the area field, and its id later shows up
        // in the saved request.
        list.performItemClick(null, 1, 1);
        answer(screen, areaRequest, areas);
        assertEquals("Al Shati", text(screen.getWindow().getDecorView(), R.id.AreaEditText));

        // Without a building number the save stops on that field; once it is typed, the request
        // goes out, the screen finishes with RESULT_OK, and the backend's log holds AreaId 102.
        click(screen, R.id.saveButton);
        assertNotNull(error(screen, R.id.BuildingNom));
        type(screen, R.id.BuildingNom, "12");
        click(screen, R.id.saveButton);
        waitFor("the address", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(String.join("\n", backend.log).contains("\"AreaId\":\"102\""));
    }

    @Test
    public void theDateScreenRefusesThePastAndReturnsTheChosenTime() throws Exception {
        DateTimeActivity screen = start(DateTimeActivity.class);
        TimePicker time = screen.findViewById(R.id.timePicker);
        DatePicker date = screen.findViewById(R.id.datePicker);
        java.time.LocalDate today = java.time.LocalDate.now();
        // DatePicker months are zero-based, hence the minus one; midnight of today has already
        // passed, so confirm is refused with a toast.
        date.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        time.setHour(0);
        time.setMinute(0);
        click(screen, R.id.confirmButton);
        assertEquals(app.getString(R.string.ChooseYourDateTimeDesc_st), ShadowToast.getTextOfLatestToast());
        date.updateDate(BasketTest.TOMORROW.getYear(), BasketTest.TOMORROW.getMonthValue() - 1, BasketTest.TOMORROW.getDayOfMonth());
        time.setHour(9);
        time.setMinute(5);
        click(screen, R.id.confirmButton);
        // The choice comes back as the ISO date, a T, then 24-hour HH:mm: tomorrow with hour 9 and
        // minute 5 gives the date followed by T09:05.
        assertEquals(BasketTest.TOMORROW + "T09:05", shadowOf(screen).getResultIntent().getStringExtra("StartDate"));
    }
}
