/*
 * Exercises Master's check-in button with simulated GPS fixes. Most tests sign in, grant fine
 * location and place the device before starting Master. Depending on how many branches the backend
 * finds near the fix, the app checks in at once, lists the candidates, or offers the nearest
 * branch with a way to its details. One test feeds Master's private response callback a list of
 * all branches by reflection, showing that a later lookup rebuilds the list from its own reply.
 * The last test covers a refused permission and a disabled location.
 */
package com.torremex.www.denizspa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.torremex.www.denizspa.branches.BranchDetails;
import com.torremex.www.denizspa.items.BranchesLocation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Checking in at the nearest branch from Master's check-in button.
 */
public class CheckInTest extends AppTestBase {

    private Master atLocation(double latitude, double longitude) throws Exception {
        signIn(SARA);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        moveTo(latitude, longitude);
        return start(Master.class);
    }

    private void moveTo(double latitude, double longitude) {
        // Enables the GPS provider and simulates a fix there, so the next tap looks for branches
        // around it.
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).simulateLocation(location);
    }

    private static String branchIn(Dialog dialog) {
        // Both the thanks dialog and the offer show the branch name inside backgroundCheck.
        return text(dialog.findViewById(R.id.backgroundCheck), R.id.BranchName);
    }

    @Test
    public void theOnlyBranchInRangeChecksInAtOnce() throws Exception {
        Master master = atLocation(24.6901, 46.6851);
        click(master, R.id.checkInColored);
        // One branch near the fix means an immediate check-in: the thanks dialog names it and
        // hides EventsDialog.
        waitFor("thanks", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.BranchName) != null);
        assertEquals("Deniz Spa Olaya", branchIn(ShadowDialog.getLatestDialog()));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.EventsDialog).getVisibility());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aListOfAllBranchesLeavesLaterLookupsToTheirOwnList() throws Exception {
        Master master = atLocation(21.5447, 39.1739);
        View branches = master.findViewById(R.id.branchesLayout);
        ListView list = master.findViewById(R.id.listViewBranches);
        click(master, R.id.checkInColored);
        waitFor("the list", () -> branches.getVisibility() == View.VISIBLE);
        branches.performClick();
        // getLocationResolver is a private field holding a Callback of BranchesLocation; calling
        // its onResponse with a successful three-branch reply fills the list without a request,
        // and null is passed for the Call.
        java.lang.reflect.Field resolver = Master.class.getDeclaredField("getLocationResolver");
        resolver.setAccessible(true);
        BranchesLocation all = new com.google.gson.Gson().fromJson("{\"IsSucceeded\":true,\"Data\":{\"AllBranches\":[{\"Id\":1,"
                + "\"Name\":\"Deniz Spa Corniche\"},{\"Id\":2,\"Name\":\"Deniz Spa Tahlia\"},{\"Id\":3,\"Name\":\"Deniz Spa Olaya\"}]}}",
                BranchesLocation.class);
        ((retrofit2.Callback<BranchesLocation>) resolver.get(master)).onResponse(null, retrofit2.Response.success(all));
        waitFor("all branches", () -> branches.getVisibility() == View.VISIBLE && list.getCount() == 3);
        // Tapping the layout hides the list again.
        branches.performClick();

        // At a fix with one branch in range, the check-in happens at once despite the injected
        // list.
        moveTo(24.6901, 46.6851);
        click(master, R.id.checkInColored);
        waitFor("thanks", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.BranchName) != null);
        assertEquals("Deniz Spa Olaya", branchIn(ShadowDialog.getLatestDialog()));

        // Back at the first fix, the list holds the two branches from the new reply, not the three
        // injected earlier.
        moveTo(21.5447, 39.1739);
        click(master, R.id.checkInColored);
        waitFor("the list again", () -> branches.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getCount());
    }

    @Test
    public void severalInRangeAreListedAndATapChecksInThere() throws Exception {
        Master master = atLocation(21.5447, 39.1739);
        click(master, R.id.checkInColored);
        View branches = master.findViewById(R.id.branchesLayout);
        ListView list = master.findViewById(R.id.listViewBranches);
        waitFor("the list", () -> branches.getVisibility() == View.VISIBLE);
        // Two branches are near this fix; tapping item 1 checks in at the second, the thanks
        // dialog names it, and the list becomes INVISIBLE rather than GONE.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        waitFor("thanks", () -> ShadowDialog.getLatestDialog() != null);
        String second = ((com.torremex.www.denizspa.items.BranchesLocation.Branch) list.getItemAtPosition(1)).getName();
        assertEquals(second, branchIn(ShadowDialog.getLatestDialog()));
        assertEquals(View.INVISIBLE, branches.getVisibility());

        // The same branch again today is refused: the list stays, usable again.
        branches.setVisibility(View.VISIBLE);
        // The list is disabled while the request runs and enabled again once the refusal comes
        // back, still visible; a tap on the layout then hides it.
        list.performItemClick(null, 1, 1);
        assertTrue(!list.isEnabled());
        waitFor("the list again", list::isEnabled);
        assertEquals(View.VISIBLE, branches.getVisibility());
        branches.performClick();
        assertEquals(View.INVISIBLE, branches.getVisibility());
    }

    @Test
    public void noneInRangeOffersTheNearestAndItsDetails() throws Exception {
        // No branch is in range here, so the offer shows EventsDialog with the nearest branch, and
        // OK starts BranchDetails with its id, 2, which loads the phone and address.
        Master master = atLocation(21.60, 39.20);
        click(master, R.id.checkInColored);
        waitFor("the offer", () -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, offer.findViewById(R.id.EventsDialog).getVisibility());
        assertEquals("Deniz Spa Tahlia", branchIn(offer));
        offer.findViewById(R.id.OK).performClick();
        Intent details = started();
        assertEquals(2, details.getIntExtra("id", 0));
        BranchDetails screen = start(BranchDetails.class, details);
        waitFor("the branch", () -> text(screen.getWindow().getDecorView(), R.id.branchPhone).equals("0126000002"));
        assertEquals("Tahlia Street, Jeddah", text(screen.getWindow().getDecorView(), R.id.branchAddress));
    }

    @Test
    public void withoutPermissionOrLocationNothingIsSent() throws Exception {
        signIn(SARA);
        Master master = start(Master.class);
        click(master, R.id.checkInColored);
        // Without the permission, the tap asks for it; the answer is delivered by hand, and a
        // denial shows the toast PERMISSION_DENIED.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(master).getLastRequestedPermission().requestedPermissions[0]);
        master.onRequestPermissionsResult(17, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("PERMISSION_DENIED", ShadowToast.getTextOfLatestToast());

        // Granted, but with no provider enabled, Master shows the location-off dialog, read
        // through dialogText's title, colon and content form.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        master.onRequestPermissionsResult(17, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.LocationOff_st) + ": " + app.getString(R.string.LocationOffDesc_st), dialogText());
    }
}
