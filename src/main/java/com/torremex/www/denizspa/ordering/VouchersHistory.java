/*
 * Shows the customer's vouchers in a list. Page 1 is loaded from the server on create and on
 * pull-to-refresh, and later pages are appended through loadMore. Each response has its dates
 * rewritten by setCorrectTimeZone before it reaches the adapter, which is created once and then
 * refilled with restart. The fields items, currentPage and loading are shared by the two request
 * paths: getHistoryData replaces items, while loadMore appends to items's list, so loadMore needs
 * a successful first load before it. A progress bar is shown for each request and hidden on
 * response or, failing that, by a delayed runnable after seven seconds.
 */
package com.torremex.www.denizspa.ordering;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.GsonBuilder;
import com.torremex.www.denizspa.BaseActivity;
import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.adapters.VouchersAdapter;
import com.torremex.www.denizspa.items.VouchersModel;
import com.torremex.www.denizspa.restful.ErrorUtils;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.utils.Bungee;
import com.torremex.www.denizspa.utils.Connectivity;
import com.torremex.www.denizspa.utils.CustomExceptionHandler;
import com.torremex.www.denizspa.utils.DateHelper;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UiConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VouchersHistory extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ListView listview;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * The last successful first-page response; its product list is what setAdapterList hands to
     * the adapter and what loadMore appends to.
     */
    private VouchersModel items;
    private VouchersAdapter adapter;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Stops loadMore from starting overlapping requests; it also stays true after an empty page,
     * so paging stops until onRefresh clears it.
     */
    private boolean loading;
    /**
     * The page last requested by loadMore; getHistoryData always fetches page 1 regardless of this
     * value.
     */
    private int currentPage = 1;


    /**
     * Created while the activity is built on the main thread, so the runnable posted to it runs on
     * the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Fallback that hides the progress bar when a request has not answered within the delay posted
     * with it; each onResponse removes it first.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a process-wide default handler for uncaught exceptions on any thread, replacing
        // the previous default each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(VouchersHistory.this, VouchersHistory.class, "VouchersHistory"));
        setContentView(R.layout.vouchers_activity);

        // Must run before the progress bar tint below and before getHistoryData, since both use
        // the views it looks up.
        initControls();

        //init progress bar
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        /*adjust Back arrow with language */
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.MyVouchers_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only "ar" and "en" set the arrow direction; a null or any other language leaves the
        // drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        // The first load starts as soon as the views and toolbar are ready.
        getHistoryData();
    }


    // fetch data from server
    public void getHistoryData() {
        // When this check reports no connection nothing happens; the swipe indicator and progress
        // bar are turned on only once a request is actually sent.
        if (Dialogs.isConnectedDialog(VouchersHistory.this, true)) {
            swipeContainer.setRefreshing(true);
            progressBar.setVisibility(View.VISIBLE);
            // If no answer arrives within 7000 ms the runnable hides the progress bar; onFailure
            // depends on this because it leaves the bar visible.
            handler.postDelayed(runnable, 7000);
            // Always asks for page 1, so a refresh replaces the list rather than extending it.
            Call<VouchersModel> call = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getCustomerProduct(1, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue);
            call.enqueue(new Callback<VouchersModel>() {
                @Override
                public void onResponse(Call<VouchersModel> call, Response<VouchersModel> response) {
                    Log.e("Vouchers", "response");
                    // Cancels the pending fallback so it cannot fire later, for example while a
                    // following loadMore request is still running.
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    if (response.body() != null) {
                        Log.e("Vouchers", new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                        if (response.body().getIsSucceeded()) {
                            items = response.body();
                            // A null or empty product list shows the empty text and clears any
                            // existing adapter, so no stale rows remain.
                            if (items.getCustomerProductModel() != null && items.getCustomerProductModel().size() > 0) {
                                emptyText.setVisibility(View.GONE);
                                // Dates are rewritten before the list is handed to the adapter, so
                                // the rows show the rewritten values.
                                items = setCorrectTimeZone(items);
                                setAdapterList();
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                                if (adapter != null) {
                                    adapter.restart(new ArrayList<VouchersModel.CustomerProductModel>());
                                }
                            }
                        } else {
                            // Only the first error in the body's error list is shown.
                            ErrorUtils.showErrorDialog(new WeakReference<>(VouchersHistory.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                        }
                    } else {
                        // Retrofit gives no parsed body for a non-2xx status, so ErrorUtils reads
                        // the error from the raw response instead.
                        ErrorUtils.parseError(response, new WeakReference<>(VouchersHistory.this));
                    }
                }

                @Override
                public void onFailure(Call<VouchersModel> call, Throwable t) {
                    // stop the pull-to-refresh indicator, it is only reset in onResponse otherwise
                    swipeContainer.setRefreshing(false);
                    // t.getMessage() may be null; String.valueOf turns that into the text "null"
                    // so Log.e always gets a message.
                    Log.e("Vouchers", String.valueOf(t.getMessage()));
                }
            });
        }
    }


    // initiate list adapter
    private void setAdapterList() {
        // The adapter is built and bound only once, then refreshed through restart; after loadMore
        // the list it gets already holds the appended page.
        if (adapter == null) {
            adapter = new VouchersAdapter(VouchersHistory.this, R.layout.vouchers_items, items.getCustomerProductModel(), VouchersHistory.this);
            listview.setAdapter(adapter);
        } else {
            adapter.restart(items.getCustomerProductModel());
        }
    }


    // init need control object
    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.emptyText);
        swipeContainer = findViewById(R.id.swipeContainer);

        // Makes the pull gesture call onRefresh on this activity.
        swipeContainer.setOnRefreshListener(this);


    }


    // Next pages load more and more
    public void loadMore() {
        // A call made while a page is in flight, or after an empty page has ended paging, returns
        // at once.
        if (loading) return;
        loading = true;
        // Incremented before the request, and every failure path below decrements it again.
        // Example: after the first load currentPage is 1, so this asks for page 2; a failed call
        // puts it back to 1, and the next call asks for page 2 again.
        currentPage++;
        // Unlike getHistoryData, this uses a connectivity check that shows no dialog.
        if (Connectivity.isConnected(VouchersHistory.this)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            swipeContainer.setRefreshing(true);
            Call<VouchersModel> call = RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getCustomerProduct(currentPage, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue);
            call.enqueue(new Callback<VouchersModel>() {
                @Override
                public void onResponse(Call<VouchersModel> call, Response<VouchersModel> response) {
                    handler.removeCallbacks(runnable);
                    swipeContainer.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null && response.body().getIsSucceeded()) {
                        VouchersModel model = response.body();
                        // A non-empty page re-enables paging; an empty one sets loading to true,
                        // so no further pages are requested.
                        if (model.getCustomerProductModel() != null && model.getCustomerProductModel().size() >= 1) {
                            loading = false;
                            model = setCorrectTimeZone(model);
                            // Appends into the current items list, so setAdapterList passes the
                            // whole accumulated list and not just the new page.
                            items.getCustomerProductModel().addAll(model.getCustomerProductModel());
                            if (items.getCustomerProductModel() != null && items.getCustomerProductModel().size() > 0) {
                                setAdapterList();
                            }
                        } else {
                            loading = true;
                        }
                    } else {
                        // A page that failed is asked for again at the next loadMore.
                        loading = false;
                        currentPage--;
                        ErrorUtils.parseError(response, new WeakReference<>(VouchersHistory.this));
                    }
                }

                @Override
                public void onFailure(Call<VouchersModel> call, Throwable t) {
                    // The progress bar is left for the 7000 ms runnable to hide, as in
                    // getHistoryData's failure path.
                    swipeContainer.setRefreshing(false);
                    loading = false;
                    currentPage--;
                    UtilityHelper.showToast(VouchersHistory.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        } else {
            // Offline, no page is asked for, so the same page is asked for next time.
            loading = false;
            currentPage--;
        }

    }


    // refresh the screen at pull action
    @Override
    public void onRefresh() {
        // When offline, the page counter and loading flag are left unchanged.
        if (Connectivity.isConnected(VouchersHistory.this)) {
            // The next loadMore after this reload asks for page 2, even after paging had ended.
            currentPage = 1;
            loading = false;
            getHistoryData();
        }
    }


    @Override
    public void onBackPressed() {
        // Routes the system back action through back so the slide transition also plays.
        back();
    }

    public void back() {
        super.onBackPressed();
        // Plays a slide-left transition as the activity closes.
        Bungee.slideLeft(VouchersHistory.this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation in this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    private VouchersModel setCorrectTimeZone(VouchersModel vouchersModel) {
        // Changes the given model's entries in place and returns the same object; a null or empty
        // list is returned unchanged.
        if (vouchersModel.getCustomerProductModel() != null && vouchersModel.getCustomerProductModel().size() > 0) {
            for (int i = 0; i < vouchersModel.getCustomerProductModel().size(); i++) {
                // Creation and expiry dates always go through DateHelper.setCorrectDate, with no
                // null check.
                vouchersModel.getCustomerProductModel().get(i).setCreationDate(DateHelper.setCorrectDate(vouchersModel.getCustomerProductModel().get(i).getCreationDate()));
                vouchersModel.getCustomerProductModel().get(i).setExpiryDate(DateHelper.setCorrectDate(vouchersModel.getCustomerProductModel().get(i).getExpiryDate()));

                // Delivery dates use the variant that keeps the time, and only when present.
                if (vouchersModel.getCustomerProductModel().get(i).getDeliveryDate() != null) {
                    vouchersModel.getCustomerProductModel().get(i).setDeliveryDate(DateHelper.setCorrectDateWithTime(vouchersModel.getCustomerProductModel().get(i).getDeliveryDate()));
                }
            }

        }
        return vouchersModel;
    }
}
