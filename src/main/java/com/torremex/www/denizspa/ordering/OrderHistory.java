/*
 * Lists the signed-in user's orders, loading them from the API one page at a time. On each resume,
 * when online, the screen empties the list, resets the page counter and loads page 1. loadMore
 * asks for the next page, converts each order's dates and appends the orders. setAdapterList
 * creates the adapter once and afterwards refreshes it with the same list. The adapter reports
 * view, rate and reorder taps, and each of them opens OrderDetails for the order at that position.
 */
package com.torremex.www.denizspa.ordering;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torremex.www.denizspa.BaseListActivity;
import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.items.OrderHistoryItems;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.restful.ServerCallback;
import com.torremex.www.denizspa.utils.DateHelper;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's orders, page by page. Each row opens the order in OrderDetails, which also rates it
 * or orders it again when asked to with "Rate" or "Reorder". The list reloads on return.
 */
public class OrderHistory extends BaseListActivity implements OrderHistoryAdapter.OnCustomListClicked {

    private OrderHistoryAdapter adapter;
    private final List<OrderHistoryItems.UserOrderModel> orders = new ArrayList<>();
    /**
     * Number of the last page asked for. It is 0 before the first request, so the first loadMore
     * asks for page 1.
     */
    private int currentPage;
    /**
     * True while a page is loading, and for good once an empty page has come.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListScreen(R.string.MyOrders_st);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from page 1 on every resume shows changes made in OrderDetails. Offline, the
        // old list stays and a dialog tells the user.
        if (Dialogs.isConnectedDialog(this, true)) {
            orders.clear();
            currentPage = 0;
            loading = false;
            loadMore();
        }
    }

    public void loadMore() {
        // This guard lets only one page request run at a time.
        if (loading) return;
        loading = true;
        final int page = ++currentPage;
        progressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance(this).getAPIWorker().getOrderHistory("" + page, GlobalConstants.AccessToken,
                GlobalConstants.UserLanguageValue).enqueue(new ServerCallback<OrderHistoryItems>(this, progressBar) {
            @Override
            public void onSucceeded(OrderHistoryItems body) {
                // An answer to a page asked for before the list reloaded is dropped.
                if (page != currentPage) return;
                // Only a non-empty page clears loading. After an empty page, loadMore returns at
                // once and no later page is requested.
                if (body.getUserOrderModel() != null && body.getUserOrderModel().size() > 0) {
                    loading = false;
                    for (OrderHistoryItems.UserOrderModel order : body.getUserOrderModel()) {
                        // DateHelper rewrites the dates before they reach the adapter.
                        order.setCreationDate(DateHelper.setCorrectDateWithTime(order.getCreationDate()));
                        order.setDeliveryDate(DateHelper.setCorrectDateWithTime(order.getDeliveryDate()));
                        orders.add(order);
                    }
                }
                setAdapterList();
                // This also runs for an empty page, so an empty first page shows the empty text.
                emptyText.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void setAdapterList() {
        if (adapter == null) {
            adapter = new OrderHistoryAdapter(this, R.layout.order_history_items, orders, this);
            adapter.setListener(this);
            listview.setAdapter(adapter);
        } else {
            adapter.restart(orders);
        }
    }

    private void openOrder(int position, String action) {
        Intent intent = new Intent(this, OrderDetails.class);
        // OrderDetails gets the id as a string. For rate or reorder it also gets a true flag under
        // that action's name.
        intent.putExtra("Id", "" + orders.get(position).getId());
        if (action != null) {
            intent.putExtra(action, true);
        }
        startActivity(intent);
    }

    @Override
    public void OnClickViewOrder(int position) {
        openOrder(position, null);
    }

    @Override
    public void OnClickRateOrder(int position) {
        openOrder(position, "Rate");
    }

    @Override
    public void onClickReorder(int position) {
        openOrder(position, "Reorder");
    }
}
