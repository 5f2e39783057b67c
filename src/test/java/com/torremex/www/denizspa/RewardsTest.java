/*
 * Exercises the rewards list, the points history, the vouchers screen and the image screen against
 * the seeded backend. setCost edits the seed's Rewards array, where reward n sits at index n - 1.
 * redeem calls the redeem API the given number of times and requires each call to succeed, so a
 * test shapes the data before it opens a screen. The paging checks drive the lists by asking
 * adapters for rows near the end, or by calling loadMore and onRefresh directly, and then count
 * the rows. Several tests switch user or move the backend clock midway to see how the same data
 * reads to another account or at a later time.
 */
package com.torremex.www.denizspa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.torremex.www.denizspa.host.AppHost;
import com.torremex.www.denizspa.ordering.VouchersHistory;
import com.torremex.www.denizspa.utils.GlobalConstants;

import org.junit.Test;

import java.time.LocalDate;

/**
 * The rewards list, the points history, the vouchers, and the image screen.
 */
public class RewardsTest extends AppTestBase {

    private void setCost(int reward, int points) {
        ((JsonObject) backend.seed().getAsJsonArray("Rewards").get(reward - 1)).addProperty("NumberOfPoints", points);
    }

    private void redeem(int reward, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // An answer that does not succeed fails the test at once, rather than leaving fewer
            // redemptions than asked for.
            assertTrue(api().redeemReward("" + reward, GlobalConstants.AccessToken, 2).execute().body().getIsSucceeded());
        }
    }

    @Test
    public void rewardsArePagedUntilAnEmptyPage() throws Exception {
        signIn(SARA);
        setCost(1, 10);
        // Eleven redemptions at 10 points each make eleven history entries, one more than the ten
        // the first page holds, so the second page has exactly one row.
        redeem(1, 11);
        RewardsListActivity screen = start(RewardsListActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        waitFor("the first page", () -> list.getCount() == 10);
        // Row 7 of 10 is not close enough to the end to fetch more: after settling, the count is
        // still 10.
        list.getAdapter().getView(7, null, list);
        AppHost.settle(300);
        assertEquals(10, list.getCount());
        // Row 8, which is the count minus 2, is the one that fetches the next page, bringing the
        // count to 11.
        list.getAdapter().getView(8, null, list);
        waitFor("the second page", () -> list.getCount() == 11);
        // Row 10 is the last of 11; the page after it comes back empty.
        list.getAdapter().getView(10, null, list);
        AppHost.settle(500);
        // A twelfth entry now exists, yet asking for row 10 again leaves 11 rows, so once an empty
        // page has come back no further page is fetched.
        redeem(1, 1);
        list.getAdapter().getView(10, null, list);
        AppHost.settle(500);
        assertEquals(11, list.getCount());
    }

    @Test
    public void redeemedAndExpiredRewardsAreMarked() throws Exception {
        signIn("0551112222");
        // Reward 3 costs nothing and gets a local file as its image, so the new account can redeem
        // it without points.
        setCost(3, 0);
        ((JsonObject) backend.seed().getAsJsonArray("Rewards").get(2)).addProperty("ImageUrl", "file:///tea.png");
        redeem(3, 1);
        // Thirty-one days ahead, the redeemed tea is expected first with its date hidden and the
        // gift second, marked Expired with its date shown.
        backend.setNow(LocalDate.now().plusDays(31).atTime(12, 0));
        RewardsListActivity screen = start(RewardsListActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        waitFor("the rewards", () -> list.getCount() == 2);
        View redeemed = list.getAdapter().getView(0, null, list);
        assertEquals("Welcome tea (Redeemed)", text(redeemed, R.id.TitleReward));
        assertEquals(View.GONE, redeemed.findViewById(R.id.Date).getVisibility());
        View expired = list.getAdapter().getView(1, null, list);
        assertEquals("Welcome gift (Expired)", text(expired, R.id.TitleReward));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.Date).getVisibility());

        // A row reused for a reward still to take loses the gray text and the other's image.
        backend.setNow(LocalDate.now().atTime(12, 0));
        ListView again = start(RewardsListActivity.class).findViewById(R.id.listview);
        waitFor("the rewards again", () -> again.getCount() == 2);
        // Row 0's view, which is the redeemed tea, is passed as the view to reuse for row 1. Row 1
        // must then come out in black with no drawable.
        View row = again.getAdapter().getView(1, again.getAdapter().getView(0, null, again), again);
        assertEquals("Welcome gift", text(row, R.id.TitleReward));
        assertEquals(app.getColor(R.color.black), ((android.widget.TextView) row.findViewById(R.id.TitleReward)).getCurrentTextColor());
        assertEquals(null, ((android.widget.ImageView) row.findViewById(R.id.RewardImage)).getDrawable());
    }

    @Test
    public void thePointsHistoryListsWhatTookPoints() throws Exception {
        signIn(SARA);
        // Redeeming reward 2 is the only thing that took points, so the history has the single row
        // "Redeemed Turkish bath" at -250 points.
        redeem(2, 1);
        MyPoints screen = start(MyPoints.class);
        ListView list = screen.findViewById(R.id.listview);
        waitFor("the history", () -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Redeemed Turkish bath", text(row, android.R.id.text1));
        assertTrue(text(row, android.R.id.text2).startsWith("-250 points"));
    }

    @Test
    public void aGiftVoucherNamesItsSenderWhoCanBeDialled() throws Exception {
        signIn(SARA);
        String when = LocalDate.now().plusDays(1) + " 15:00";
        // SARA orders item 13 with 0551112222 as the receiver and tomorrow at 15:00 as the
        // delivery date. After signing in as that number, the voucher names Sara as sender and
        // shows a reservation date.
        String order = "{\"OrderItems\":[{\"ItemID\":13,\"PriceId\":131,\"Quantity\":1,\"SpecialInstructions\":\"\","
                + "\"DeliveryDate\":\"" + when + "\",\"ReceiverMobileNumber\":\"0551112222\",\"OrderItemOptions\":[]}],"
                + "\"PaymentsType\":1,\"BrandId\":1}";
        assertTrue(api().addOrder(json(order), GlobalConstants.AccessToken, 2).execute().body().getIsSucceeded());
        signIn("0551112222");
        VouchersHistory screen = start(VouchersHistory.class);
        ListView list = screen.findViewById(R.id.listview);
        waitFor("the voucher", () -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Facial", text(row, R.id.productTitle));
        assertEquals("Gift from Sara Khalid", text(row, R.id.productSender));
        assertEquals(View.VISIBLE, row.findViewById(R.id.reservationDate).getVisibility());
        // Calling the sender starts a dial intent for SARA's number rather than placing a call.
        row.findViewById(R.id.callSender).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + SARA, dial.getData().toString());

        // A refresh with nothing new keeps the single voucher; the wait ends when the spinner
        // stops.
        screen.onRefresh();
        waitFor("the reload", () -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) screen.findViewById(R.id.swipeContainer)).isRefreshing());
        assertEquals(1, list.getCount());

        // Ten more make two pages. A pull reloads the first, past the end that paging had met; a
        // next page asked for offline or refused is asked for again.
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            lines.append(i == 0 ? "" : ",").append("{\"ItemID\":11,\"PriceId\":111,\"Quantity\":1,\"OrderItemOptions\":[]}");
        }
        // Ten more lines give 11 vouchers in all: 10 on the first page and 1 on the next.
        assertTrue(api().addOrder(json("{\"OrderItems\":[" + lines + "],\"PaymentsType\":1,\"BrandId\":1}"),
                GlobalConstants.AccessToken, 2).execute().body().getIsSucceeded());
        screen.onRefresh();
        waitFor("the first page", () -> list.getCount() == 10);
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // The first loadMore runs with no active network, and the network is restored right after
        // it. The second page is still fetched by a later loadMore.
        shadowOf(network).setActiveNetworkInfo(null);
        screen.loadMore();
        shadowOf(network).setActiveNetworkInfo(online);
        String url = com.torremex.www.denizspa.restful.RetrofitClient.BASE_URL;
        // Replacing /WebAPI/ with /Missing/ in the base URL and rebuilding the client makes the
        // next page request fail, which must show an Oops dialog.
        com.torremex.www.denizspa.restful.RetrofitClient.BASE_URL = url.replace("/WebAPI/", "/Missing/");
        resetClient();
        screen.loadMore();
        waitFor("the refusal", () -> dialogText().startsWith("Oops"));
        // The URL is restored and the client rebuilt before the third loadMore, which then brings
        // the 11th voucher.
        com.torremex.www.denizspa.restful.RetrofitClient.BASE_URL = url;
        resetClient();
        screen.loadMore();
        waitFor("the second page", () -> list.getCount() == 11);

        // A reload that finds none leaves none shown.
        signIn(SARA);
        // SARA received no vouchers, so a refresh for her empties the list and shows the empty
        // text.
        screen.onRefresh();
        waitFor("no vouchers", () -> screen.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getCount());
    }

    @Test
    public void anImageIsShownWithItsTitleAndBackCloses() throws Exception {
        // An empty ImageURL still opens the screen; only the title is checked, and going up
        // finishes the screen.
        Intent intent = new Intent(app, ImageActivity.class).putExtra("Title", "Free facial").putExtra("ImageURL", "");
        ImageActivity screen = start(ImageActivity.class, intent);
        assertEquals("Free facial", screen.getSupportActionBar().getTitle());
        navigateUp(screen);
        assertTrue(screen.isFinishing());
    }
}
