/*
 * Builds the MaterialDrawer menu for an activity. Item identifiers are indexes into the parallel
 * NAMES and SCREENS arrays, plus one extra item for signing in or out. The click listener maps the
 * identifier back to a screen and starts it, or offers sign-in when no session token is set.
 * Sign-in state is read once, when the drawer is built.
 */
package com.torremex.www.denizspa.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.torremex.www.denizspa.MyPoints;
import com.torremex.www.denizspa.Notifications;
import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.RewardsListActivity;
import com.torremex.www.denizspa.SignUp;
import com.torremex.www.denizspa.ordering.OrderHistory;
import com.torremex.www.denizspa.ordering.VouchersHistory;

/**
 * Builds the navigation drawer. Its entries open the app's own screens; identifier 0 is home.
 * Signed out, the screens that need an account offer sign-in instead.
 */
public class DrawerInit {

    /**
     * Index 0 has no screen, so a Home tap starts nothing.
     */
    private static final Class<?>[] SCREENS = {null, OrderHistory.class, VouchersHistory.class,
            RewardsListActivity.class, MyPoints.class, Notifications.class};
    private static final int[] NAMES = {R.string.Home_st, R.string.MyOrders_st, R.string.MyVouchers_st,
            R.string.MyRewards_st, R.string.MyPoints_st, R.string.Notifications_st};
    /**
     * Equals NAMES.length, so it never clashes with a screen identifier.
     */
    private static final int SIGN_IN_OUT = 6;

    private Drawer drawer;
    private final int selection;

    public DrawerInit(Drawer drawer, int selection) {
        this.drawer = drawer;
        this.selection = selection;
    }

    public Drawer initDrawer(final Activity activity, Toolbar toolbar) {
        // Captured once, so the sign-in item's label and the click rules keep this value until the
        // drawer is rebuilt.
        final boolean signedIn = GlobalConstants.SessionToken != null;
        DrawerBuilder builder = new DrawerBuilder()
                .withActivity(activity)
                .withToolbar(toolbar)
                .withSelectedItem(selection);
        for (int i = 0; i < NAMES.length; i++) {
            builder.addDrawerItems(new PrimaryDrawerItem().withIdentifier(i).withName(NAMES[i]));
        }
        builder.addDrawerItems(new PrimaryDrawerItem().withIdentifier(SIGN_IN_OUT)
                .withName(signedIn ? R.string.SignOut_st : R.string.SignIn_st).withSelectable(false));
        builder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // Identifiers 0 to 5 index SCREENS directly, and 6 is the sign-in or sign-out
                // item.
                int identifier = (int) drawerItem.getIdentifier();
                if (identifier == SIGN_IN_OUT) {
                    if (signedIn) {
                        UtilityHelper.Logout(activity);
                    } else {
                        activity.startActivity(new Intent(activity, SignUp.class));
                    }
                } else if (SCREENS[identifier] != null) {
                    if (signedIn) {
                        activity.startActivity(new Intent(activity, SCREENS[identifier]));
                    } else {
                        Dialogs.signUpDialog(activity);
                    }
                }
                // Returning false leaves the click to the drawer's default handling.
                return false;
            }
        });
        drawer = builder.build();
        return drawer;
    }
}
