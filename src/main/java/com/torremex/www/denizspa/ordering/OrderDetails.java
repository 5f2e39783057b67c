/*
 * Shows one past order. It fetches the order by the id passed in the intent and rewrites its dates
 * for display. The order's items fill a ListView, with a header for the order number, dates,
 * status image and the rate and reorder actions, and a footer for subtotal, discounts, redemption,
 * tax and totals. The response object is kept in `items`, and the header, footer and rating code
 * read it later. Rating posts a score and feedback to the server. Reordering runs as a chain:
 * confirm, empty the local basket, fetch the order's items again, write them back as the basket,
 * then open checkout, with a prompt first if any item is blocked.
 */
package com.torremex.www.denizspa.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.GsonBuilder;
import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.database.ApiHelper;
import com.torremex.www.denizspa.database.DataBaseAble;
import com.torremex.www.denizspa.items.DataResponse;
import com.torremex.www.denizspa.items.OrderDetailItems;
import com.torremex.www.denizspa.items.ReorderModel;
import com.torremex.www.denizspa.restful.ErrorUtils;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.utils.CustomExceptionHandler;
import com.torremex.www.denizspa.utils.DateHelper;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UiConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also implements DataBaseAble so that writes to the local basket report back through SetApp_db,
 * which branches on the request code each write was given.
 */
public class OrderDetails extends AppCompatActivity implements DataBaseAble {

    private Toolbar toolbar;

    /**
     * Runs on the thread that creates the activity. It schedules `runnable`, which hides the
     * spinner as a fallback when a request has not answered within 7 seconds.
     */
    private Handler handler = new Handler();
    private ListView listview;
    /**
     * Order details from the last successful response. The header, footer, rating callback and
     * reorder click all read it, so it must be set before any of them runs.
     */
    private OrderDetailItems items;
    private OrderDetailsAdapter adapter;
    private ApiHelper apiHelper;
    /**
     * Last reorder response. getReorderData stores it and isBlockedDialog reads it afterwards.
     */
    private ReorderModel reorderModel;

    //Dialog
    private EditText FeedBackEdit;
    /**
     * The rating bar and feedback field above it are rebound every time the rating dialog opens,
     * so setRateUsEntity always reads the dialog currently showing.
     */
    private RatingBar ratingBar;
    private LinearLayout RateUsContainer;
    private TextView rateUsDesc;
    private ProgressBar progressBar;
    /**
     * Order id from the intent extra "Id". It is passed to the details request and shown in the
     * order number line.
     */
    private String id = "";
    /**
     * Request code for the write that empties the basket. SetApp_db matches it to continue the
     * reorder chain.
     */
    private int deleteFromDataBase = 100;
    /**
     * Order id kept across the basket write. SetApp_db receives only request codes, so the id has
     * to be stored here until the reorder fetch needs it.
     */
    private int ReorderOrderId;

    //header
    private TextView OrderIdTxt, DateTxt, DeliveryDateTxt, orderStatusTxt;
    /**
     * Header views from order_history_items. RateOrderLayout and ReOrderLayout get their click
     * listeners in setHeaderDetails.
     */
    private LinearLayout ViewOrderLayout, RateOrderLayout, ReOrderLayout;

    private ImageView image;
    private ImageView bigImage;

    /**
     * Full-screen overlay for a large image. Tapping it hides both the overlay and the image.
     */
    private RelativeLayout bigRelative;
    //footer
    private TextView subTotal, grandTotal, delivery,
            tax, taxTotal, orderTotal;
    private LinearLayout addNewAddress, AlsoAddedLayout;
    private CardView SpinnerCardView, InstuctionsCardView,
            PaymentCardView, promoCodeCardView;
    private EditText instructionsEditText;
    private MaterialMenuDrawable materialMenu;
    /**
     * Hides the spinner when a request has not answered in time. Each onResponse removes it from
     * the handler, so it only fires when no answer arrives within the delay.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };
    private TextView promoLabel, promoText, promoTotal, userBalanceTextView, balanceLabelTextView;
    private LinearLayout promoLinear, brandDiscountLayout;
    private AppCompatCheckBox redeemCheckBox;
    private RelativeLayout userBalanceRelativeLayout;
    private TextView brandDiscountAmount;
    /**
     * Context held weakly for the crash handler and for ErrorUtils.parseError, so those do not
     * hold the activity directly.
     */
    private WeakReference<Context> weakContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read first so `id` is set before the request below uses it. initUI must
        // run before progressBar and the list views are touched.
        super.onCreate(savedInstanceState);
        weakContext = new WeakReference<>(this);
        getIntentData();
        initUI();
        // Built before any basket write, because deleteOrderFromDataBase and addToBasket pass its
        // App and Cache to the database call.
        apiHelper = new ApiHelper(this);
        // Passing true lets isConnectedDialog show its own dialog when the device is offline. In
        // that case no request is sent and the spinner is hidden.
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // If the response never arrives, this hides the spinner after 7 seconds. The failure
            // branch below relies on this, since it does not touch the spinner itself.
            handler.postDelayed(runnable, 7000);
            RetrofitClient.getInstance(this)
                    .getAPIWorker()
                    .getOrderDetails(id, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).
                    enqueue(new Callback<OrderDetailItems>() {
                        @Override
                        public void onResponse(Call<OrderDetailItems> call, Response<OrderDetailItems> response) {
                            // Cancels the pending timeout so it cannot fire after the spinner has
                            // already been handled here.
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                            Log.e("onResponse", new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
                            // The screen is filled only when there is a body, the server reports
                            // success and the order has at least one item. Otherwise the header
                            // and footer keep their layout defaults.
                            if (response.body() != null) {
                                items = response.body();
                                if (items.getIsSucceeded()) {
                                    if (items.getOrderItems() != null && items.getOrderItems().size() > 0) {
                                        // Dates are rewritten in place on `items` before
                                        // setHeaderDetails reads them. The creation date becomes a
                                        // date part and a time-zone-adjusted time joined by a
                                        // space. The delivery date uses the delivery time instead.
                                        items.setCreationDate(DateHelper.setCorrectDate(items.getCreationDate())+" "+DateHelper.setCorrectTimeZone(items.getCreationDate()));
                                        items.setDeliveryDate(DateHelper.setCorrectDate(items.getDeliveryDate())+" "+DateHelper.getDeliveryTime(items.getDeliveryDate()));
                                        // Per-item delivery dates are reformatted only when
                                        // present, so items without one keep null.
                                        for (int i = 0; i < items.getOrderItems().size(); i++) {
                                            if (items.getOrderItems().get(i).getDeliveryDate() != null) {
                                                items.getOrderItems().get(i).setDeliveryDate(DateHelper.setCorrectDateWithTime(items.getOrderItems().get(i).getDeliveryDate()));
                                            }
                                        }
                                        // The list is filled first, then the footer, then the
                                        // header. The header must come before the Rate and Reorder
                                        // clicks below, because setHeaderDetails is what installs
                                        // their listeners.
                                        setAdapterList();
                                        setFooterDetails();
                                        setHeaderDetails();
                                        // OrderHistory opens an order with "Rate" or "Reorder" to
                                        // start that action at once.
                                        if (getIntent().getBooleanExtra("Rate", false)) {
                                            // performClick runs the listener whatever the layout's
                                            // visibility, so the rating dialog opens even when the
                                            // layout is hidden.
                                            RateOrderLayout.performClick();
                                        } else if (getIntent().getBooleanExtra("Reorder", false)) {
                                            ReOrderLayout.performClick();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<OrderDetailItems> call, Throwable t) {
                            Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // The overlay closes on any tap, hiding the large image along with it.
        bigRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigRelative.setVisibility(View.GONE);
                bigImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * to init intent data from the previous activity
     */
    private void getIntentData() {
        // Requires extras with an "Id" string. The value is used unchanged as the order id for the
        // request and for display.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getString("Id");
    }

    /**
     * to init ui
     */
    private void initUI() {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Sets the default handler for uncaught exceptions for the whole process, not only for
        // this activity, to CustomExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(weakContext.get(), OrderDetails.class
                , "OrderDetails"));
        // The content view must be set before initControls, because findViewById returns null
        // until the layout is inflated.
        setContentView(R.layout.activity_order_details);
        initControls();
        progressBar.setVisibility(View.VISIBLE);
        materialMenu = new MaterialMenuDrawable(this,
                UiConstants.Colors.colorWhite,
                MaterialMenuDrawable.Stroke.THIN);

        // The back arrow mirrors for Arabic and not for English. Any other language, or a null
        // language, leaves the drawable's default direction.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        // The icon stays an arrow, and tapping it finishes the activity and returns to the
        // previous screen.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        getSupportActionBar().setTitle(getResources().getString(R.string.OrderStatus_st));
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The footer and header are inflated without a parent and added to the list before
        // setAdapterList sets the adapter, so they scroll with the item rows.
        LayoutInflater inflaterFooter = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflaterFooter.inflate(R.layout.order_footer, null, false);
        listview.addFooterView(footer);
        LayoutInflater inflaterHeader = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View header = inflaterHeader.inflate(R.layout.order_history_items, null, false);
        listview.addHeaderView(header);

        // The header fields are looked up inside the inflated header view, not the activity
        // layout, because they belong to the header's own hierarchy.
        OrderIdTxt = header.findViewById(R.id.OrderIdTxt);
        DateTxt = header.findViewById(R.id.DateTxt);
        DeliveryDateTxt = header.findViewById(R.id.DeliveryDateTxt);
        orderStatusTxt = header.findViewById(R.id.orderStatusTxt);
        ViewOrderLayout = header.findViewById(R.id.ViewOrderLayout);
        RateOrderLayout = header.findViewById(R.id.RateOrderLayout);
        ReOrderLayout = header.findViewById(R.id.ReOrderLayout);


        image = header.findViewById(R.id.image);


        subTotal = footer.findViewById(R.id.subTotal);
        grandTotal = footer.findViewById(R.id.grandTotal);
        delivery = footer.findViewById(R.id.delivery);
        tax = footer.findViewById(R.id.tax);
        taxTotal = footer.findViewById(R.id.taxTotal);
        orderTotal = footer.findViewById(R.id.orderTotal);
        addNewAddress = footer.findViewById(R.id.addNewAddress);
        SpinnerCardView = footer.findViewById(R.id.SpinnerCardView);
        InstuctionsCardView = footer.findViewById(R.id.InstuctionsCardView);
        instructionsEditText = footer.findViewById(R.id.instructionsEditText);
        AlsoAddedLayout = footer.findViewById(R.id.AlsoAddedLayout);

        promoCodeCardView = footer.findViewById(R.id.promoCodeCardView);
        promoLabel = footer.findViewById(R.id.promoLabel);
        promoText = footer.findViewById(R.id.promoText);
        promoTotal = footer.findViewById(R.id.promoTotal);
        promoLinear = footer.findViewById(R.id.promoLinear);
        redeemCheckBox = footer.findViewById(R.id.redeemCheckBox);
        userBalanceTextView = footer.findViewById(R.id.userBalanceTextView);
        balanceLabelTextView = footer.findViewById(R.id.balanceLabelTextView);
        userBalanceRelativeLayout = footer.findViewById(R.id.userBalanceRelativeLayout);
        PaymentCardView = footer.findViewById(R.id.PaymentCardView);
        // This footer layout has sections for payment, promo code, spinner, instructions and "also
        // added". This screen hides all of them and keeps only the total rows.
        PaymentCardView.setVisibility(View.GONE);

        promoCodeCardView.setVisibility(View.GONE);
        SpinnerCardView.setVisibility(View.GONE);
        InstuctionsCardView.setVisibility(View.GONE);
        AlsoAddedLayout.setVisibility(View.GONE);


        brandDiscountLayout = footer.findViewById(R.id.brandDiscountLayout);
        brandDiscountAmount = footer.findViewById(R.id.brandDiscountAmount);
        // A local variable is enough here, because the second grand total row is only ever hidden.
        RelativeLayout grandTotalLayout2 = footer.findViewById(R.id.grandTotalLayout2);
        grandTotalLayout2.setVisibility(View.GONE);

    }

    /**
     * to init component id to java file
     */
    private void initControls() {
        // Views in the activity layout itself. Header and footer views are bound separately in
        // initUI.
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        // Tints the indeterminate spinner black by multiplying its drawable with that colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        bigImage = findViewById(R.id.bigImage);
        bigRelative = findViewById(R.id.bigRelative);
    }

    /**
     * to set data in footer list
     */
    private void setFooterDetails() {
        // The tax rate arrives as a fraction and is shown as a whole percent, truncated by the int
        // cast: 0.05 becomes 5 and shows "(5%)".
        int percent = (int) (items.getTax() * 100);
        tax.setText("(" + percent + "%)");

        // The delivery fee is shown exactly as the server sends it, with the currency abbreviation
        // in front.
        delivery.setText(items.getCurrencyAbbreviation() + " " + items.getDeliveryFees());

        // A promo discount takes priority. The brand-discount path runs only when the promo
        // discount amount is zero.
        if (items.getDiscountAmount() != 0) {
            calculateItemsPriceAfterDiscount();
        } else {
            calculateItemsPrice();
        }
        // The redeem box is hidden because this screen only shows past totals and never lets the
        // balance be applied.
        redeemCheckBox.setVisibility(View.GONE);
        // When a balance was redeemed, this overwrites the grand total set by the price methods
        // above. For example, a subtotal of 120.456 rounds to 120.46, and minus a discount of 10
        // (the promo's, else the brand's) and a redemption of 5 gives 105.46.
        if (items.getRedemptionAmount() > 0) {
            userBalanceRelativeLayout.setVisibility(View.VISIBLE);
            userBalanceTextView.setText(items.getCurrencyAbbreviation() + " " +
                    items.getRedemptionAmount()
            );
            balanceLabelTextView.setText(getResources().getString(R.string.RedeemedCheckOut_st));
            double totalPriceAfter = UtilityHelper.round(items.getSubTotalAmount(), 2)
                    - (items.getDiscountAmount() != 0 ? items.getDiscountAmount() : items.getTotalDiscountAmount())
                    - (items.getRedemptionAmount());
            grandTotal.setText(items.getCurrencyAbbreviation() + " " +
                    UtilityHelper.round(totalPriceAfter, 2)
            );
        } else {
            userBalanceRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * to show the prices with the promo discount applied
     */
    private void calculateItemsPriceAfterDiscount() {
        // The empty string in front makes the concatenation produce a String from the resource
        // text.
        promoLabel.setText("" + getResources().getString(R.string.PromoDiscount_st));
        promoText.setText(items.getCurrencyAbbreviation() + " " + items.getDiscountAmount());

        promoLinear.setVisibility(View.VISIBLE);

        // Rounded before display and before the clamp below, so the comparison uses the
        // two-decimal value.
        double subTotalAmount = UtilityHelper.round(items.getSubTotalAmount(), 2);
        subTotal.setText(items.getCurrencyAbbreviation() + " " + subTotalAmount);
        // The promo total is clamped at zero. Subtotal 50 with discount 20 shows 30 here and as
        // the grand total, while discount 60 shows "0.0" in both.
        if (subTotalAmount <= items.getDiscountAmount()) {
            subTotalAmount = 0;
            promoTotal.setText(items.getCurrencyAbbreviation() + "0.0");
        } else {
            subTotalAmount = subTotalAmount - (items.getDiscountAmount());

            promoTotal.setText(items.getCurrencyAbbreviation() + " " + UtilityHelper.round(subTotalAmount, 2));
        }
        grandTotal.setText(items.getCurrencyAbbreviation() + " " + UtilityHelper.round(subTotalAmount, 2));
        // Tax and order total come straight from the server, rounded to two decimals. The order
        // total is not derived from the promo-adjusted subtotal computed above.
        taxTotal.setText(items.getCurrencyAbbreviation() + " " + UtilityHelper.round(items.getTaxAmount(), 2));

        double total = UtilityHelper.round(items.getTotalAmount(), 2);
        orderTotal.setText(items.getCurrencyAbbreviation() + " " + total);
    }

    /**
     * to calculate the price of the items
     */
    private void calculateItemsPrice() {
        // This runs only when there is no promo discount. A nonzero total discount shows the brand
        // discount row and takes it off the grand total: subtotal 80 with brand discount 12.5
        // shows a grand total of 67.5.
        if (items.getTotalDiscountAmount() != 0) {
            brandDiscountLayout.setVisibility(View.VISIBLE);
            brandDiscountAmount.setText(items.getCurrencyAbbreviation() + " " + UtilityHelper.round(items.getTotalDiscountAmount(), 2));
            // The subtraction happens before rounding here, while the subtotal shown below is
            // rounded on its own.
            grandTotal.setText(items.getCurrencyAbbreviation() + " " +
                    UtilityHelper.round(
                            items.getSubTotalAmount() -
                                    items.getTotalDiscountAmount()
                            , 2)
            );
        } else {
            grandTotal.setText(items.getCurrencyAbbreviation() + " " + UtilityHelper.round(items.getSubTotalAmount(), 2));
        }
        // The subtotal row shows the undiscounted amount rounded to two decimals, whichever branch
        // ran above.
        double subTotalAmount = UtilityHelper.round(items.getSubTotalAmount(), 2);
        subTotal.setText(items.getCurrencyAbbreviation() + " " + subTotalAmount);
        taxTotal.setText(items.getCurrencyAbbreviation() + " " + UtilityHelper.round(items.getTaxAmount(), 2));
        // As in the promo path, the order total is the server's total amount rounded, not the
        // grand total computed above.
        double total = UtilityHelper.round(items.getTotalAmount(), 2);
        orderTotal.setText(items.getCurrencyAbbreviation() + " " + total);
    }

    /**
     * to set data in the header layout
     */
    private void setHeaderDetails() {
        // Shows the id from the intent, not the id in the response.
        OrderIdTxt.setText(getResources().getString(R.string.OrderNumber_st) + " " + id);
        DateTxt.setText(getResources().getString(R.string.CreationDate_st, items.getCreationDate()));
        // The delivery date line appears only for scheduled orders. Otherwise it is hidden, and
        // the delivery date formatted in onCreate is not shown.
        if (items.getIsScheduled()) {
            DeliveryDateTxt.setText(getResources().getString(R.string.DeliveryDate_st, items.getDeliveryDate()));
            DeliveryDateTxt.setVisibility(View.VISIBLE);
        } else {
            DeliveryDateTxt.setVisibility(View.GONE);
        }
        // Both action layouts start hidden. Only the closed-status branch below can show the rate
        // action again, and only while the order is unrated.
        RateOrderLayout.setVisibility(View.GONE);
        ReOrderLayout.setVisibility(View.GONE);
        // Each known status loads its own drawable through Picasso and sets a status text. Status
        // 10 reuses the pending-payment image with the failed-payment text. Any other value leaves
        // the image and text from the layout.
        switch (items.getStatus()) {
            case 0:
                Picasso.get().load(R.drawable.pending_payment).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.PendingForPayment));
                break;
            case 1:
                Picasso.get().load(R.drawable.pending_for_review).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.PendingForReview_st));

                break;
            case 2:
                Picasso.get().load(R.drawable.approved).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.Approved_st));

                break;
            case 3:
                Picasso.get().load(R.drawable.order_is_cooked).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderInKitchen_st));

                break;
            case 4:
                Picasso.get().load(R.drawable.delivery_icon).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderReadyForDelivery_st));

                break;
            case 5:
                Picasso.get().load(R.drawable.canceled).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderIsCanceled_st));

                break;
            case 6:
                // A closed order that has not been rated offers the rate action. After a
                // successful rating, showOrderDialog hides it again.
                if (!items.getIsRated()) {
                    RateOrderLayout.setVisibility(View.VISIBLE);
                }
                Picasso.get().load(R.drawable.closed).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderIsClosed_st));
                break;
            case 10:
                Picasso.get().load(R.drawable.pending_payment).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.FailedPayment));
                break;
        }

        // These listeners are installed on every call. onCreate's automatic Rate and Reorder
        // clicks depend on this method having run first.
        RateOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrderDialog(items.getId() + "");
            }
        });
        ReOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is saved to the field because the reorder chain passes through the basket
                // write, and only SetApp_db can pick it up afterwards.
                ReorderOrderId = items.getId();

                Reorder();

            }
        });
    }

    /**
     * to init the list view with data
     */
    private void setAdapterList() {
        // The adapter is built once with the first response. Later calls reuse it through restart
        // with the new item list and order.
        if (adapter == null) {
            adapter = new OrderDetailsAdapter(this, R.layout.order_details_items, items.getOrderItems(), items);
            listview.setAdapter(adapter);
        } else {
            adapter.restart(items.getOrderItems(), items);
        }
    }

    /**
     * to set correct date format to view
     *
     * @param date server date and time to format, eg(2017-10-30T15:22:10)
     * @return correct date format from date with another format
     */
    private String setCorrectDate(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        long timeStamp;
        if (items.getCreationDate() != null) {
            String value = date.replace("T", " ");
            try {
                Date d = formatter.parse(value.trim());
                timeStamp = d.getTime();
            } catch (ParseException e1) {
                timeStamp = System.currentTimeMillis();
            }

            return UtilityHelper.convertDate(String.valueOf(timeStamp), "yyyy-MMM-dd");
        } else {
            return "";
        }
    }

    /**
     * to set correct timezone format to view
     *
     * @param time server date and time to format, eg(2017-10-30T15:22:10)
     * @return correct timezone format from date with another format
     */
    private String setCorrectTimeZone(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        Date myDate = new Date();
        long timeStamp;
        if (items.getCreationDate() != null) {
            String value = time.replace("T", " ");
            try {
                Date d = formatter.parse(value.trim());
                int offset = timeZone.getOffset(myDate.getTime()) / (60 * 60 * 1000);
                timeStamp = d.getTime() + TimeUnit.HOURS.toMillis(offset);
            } catch (ParseException e1) {
                timeStamp = System.currentTimeMillis();

            }
            return UtilityHelper.convertDate(String.valueOf(timeStamp), "h:mm a");
        } else {
            return "";
        }
    }

    /**
     * Opens the non-cancelable rating dialog for the given order id and vibrates for 750 ms. On
     * Send, it posts the rating and feedback, then marks the order rated and hides the rate action
     * when the server reports success.
     */
    public void showOrderDialog(final String OrderId) {


        MaterialDialog dialog = new MaterialDialog.Builder(this).
                title(R.string.RateOrder_st)
                .customView(R.layout.rate_us_dialog, true).
                        positiveText(R.string.Send_st)
                .negativeText(R.string.cancel_st)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.white)
                .btnSelector(R.drawable.dialog_selecteor)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Reads the rating bar and feedback field bound below after show, so the
                        // body reflects what the user entered in this dialog.
                        RequestBody entity = setRateUsEntity(OrderId);
                        // Uses the application context for the client so the call does not depend
                        // on this activity's context.
                        RetrofitClient.getInstance(getApplicationContext())
                                .getAPIWorker()
                                .rateOrder(entity, GlobalConstants.AccessToken
                                        , GlobalConstants.UserLanguageValue).
                                enqueue(new Callback<DataResponse>() {
                                    @Override
                                    public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                        // A missing body or an unsuccessful result goes to
                                        // ErrorUtils.parseError, and the order stays unrated with
                                        // the rate action visible.
                                        if (response.body() == null || !response.body().getIsSucceeded()) {
                                            ErrorUtils.parseError(response, weakContext);
                                            return;
                                        }
                                        UtilityHelper.showToast(OrderDetails.this, getResources().getString(R.string.ThankyouforratingUs_st));
                                        // Marking `items` as rated keeps the state consistent if
                                        // setHeaderDetails runs again for the same order.
                                        items.setIsRated(true);
                                        RateOrderLayout.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onFailure(Call<DataResponse> call, Throwable t) {
                                        Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }).build();
        // Window styling is applied before show so the dialog appears with the coloured background
        // and the animation style.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // Vibrates for 750 ms each time the rating dialog opens.
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(750);
        // The custom view exists only after build. Its fields are bound here, after show, and
        // setRateUsEntity reads them when Send is pressed.
        View view = dialog.getCustomView();
        if (view != null) {
            FeedBackEdit = view.findViewById(R.id.FeedBackEdit);
            ratingBar = view.findViewById(R.id.ratingBar);
            UtilityHelper.tintWidget(FeedBackEdit, UiConstants.Colors.colorWhite);
            RateUsContainer = view.findViewById(R.id.RateUsContainer);
            rateUsDesc = view.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(getResources().getString(R.string.rateUsDesc_st));
            // Tapping the dialog's container clears focus from the feedback field and hides the
            // keyboard.
            RateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // If nothing has focus, a new unattached View is used, so
                    // hideSoftInputFromWindow still receives a view to take a window token from.
                    View view = getCurrentFocus();
                    if (view == null) {
                        view = new View(OrderDetails.this);
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
        }

    }

    /**
     * Builds the JSON body for the rating request from the current dialog fields.
     */
    private RequestBody setRateUsEntity(String OrderId) {
        try {
            JSONObject o = new JSONObject();
            o.put("OrderId", OrderId);
            // The rating is sent as the string form of the float, so four stars become "4.0".
            o.put("RateValue", ratingBar.getRating() + "");
            // Feedback is trimmed, so input made only of spaces is sent as an empty string.
            o.put("CustomerFeedback", FeedBackEdit.getText().toString().trim());


            // Sent with a JSON media type in UTF-8.
            return RequestBody.create
                    (MediaType.parse("application/json; charset=utf-8"), o.toString());

        } catch (JSONException e) {
        }

        // Reached only if building the JSON throws. The caller then receives null instead of a
        // body.
        return null;
    }

    /**
     * Asks for confirmation before reordering. OK empties the basket and starts the reorder chain;
     * Cancel only closes the dialog.
     */
    private void Reorder() {


        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.Reorder_st))
                .content(getResources().getString(R.string.ReorderDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        dialog.dismiss();
                        // The basket is emptied before anything else, so the reordered items
                        // replace the current basket rather than being added to it.
                        deleteOrderFromDataBase();

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Step one of the reorder chain. It resets the stored basket count and writes an empty basket
     * with the request code in deleteFromDataBase.
     */
    private void deleteOrderFromDataBase() {
        // Resets the stored basket count to 0 to match the empty basket written below.
        UtilityHelper.putIntPref("BasketNumber", 0, this);
        JSONObject json = new JSONObject();
        try {
            json.put("BasketItems", new JSONArray());
            // Stores {"BasketItems":[]} under the key "Basket". SetApp_db matches this request
            // code and then calls getReorderData with the saved order id.
            GlobalConstants.db.SetApp("Basket", json.toString(), deleteFromDataBase, this, apiHelper.App, apiHelper.Cache);

        } catch (JSONException e) {
        }


    }

    /**
     * Fetches the order's items for reordering. With no blocked items, every item goes into the
     * basket. Otherwise the blocked-items dialog decides. Offline, nothing happens after the
     * connection dialog.
     */
    private void getReorderData(int ReorderOrderId) {
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // Same 7-second spinner fallback as the details request. Both response paths cancel
            // it.
            handler.postDelayed(runnable, 7000);
            RetrofitClient.getInstance(this)
                    .getAPIWorker()
                    .reOrder(ReorderOrderId + "", GlobalConstants.AccessToken
                            , GlobalConstants.UserLanguageValue)
                    .enqueue(new Callback<ReorderModel>() {
                        @Override
                        public void onResponse(Call<ReorderModel> call, Response<ReorderModel> response) {
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                            // Only the body's presence is checked here. The item list in getData
                            // is then read directly.
                            if (response.body() != null ) {
                                reorderModel = response.body();
                                // Collects the names of all blocked items. An empty result means
                                // none were blocked, and every item is copied into the basket.
                                String itemName = "";
                                for (int i = 0; i < reorderModel.getData().size(); i++) {
                                    if (reorderModel.getData().get(i).getIsBlocked())
                                        itemName += reorderModel.getData().get(i).getName();
                                }
                                Log.e("names", itemName + "=!");
                                // `matches("")` is true only for an empty string, so this branch
                                // runs when no item name was collected.
                                if (itemName.matches("")) {
                                    JSONArray resultJson = new JSONArray();
                                    for (int i = 0; i < reorderModel.getData().size(); i++) {
                                        resultJson.put(addItemsToBasket(reorderModel.getData().get(i)));
                                    }

                                    // Writes the whole list as the new basket. SetApp_db then
                                    // opens checkout once the write reports back.
                                    addToBasket(resultJson);
                                } else {
                                    // At least one item is blocked. The dialog lets the user keep
                                    // the remaining items or cancel.
                                    isBlockedDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ReorderModel> call, Throwable t) {
                            handler.removeCallbacks(runnable);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Converts one reorder item into the JSON shape the basket stores, including weight,
     * instructions, quantity and options. If a put throws, the fields added so far are returned.
     */
    private JSONObject addItemsToBasket(ReorderModel.Datum item) {
        JSONObject resultJson = new JSONObject(), itemJsonObject;
        JSONArray itemsOptionJsonArray = new JSONArray();
        try {
            resultJson.put("ItemId", item.getId());
            resultJson.put("ItemLabel", item.getLabel());
            resultJson.put("ItemName", item.getName());
            resultJson.put("ItemCategoryId", item.getCategoryId());
            resultJson.put("ItemURL", item.getUrl());
            resultJson.put("ItemPrice", item.getPrice());
            resultJson.put("ItemPriceId", item.getPriceId());
            resultJson.put("ItemPriceUnit", item.getCurrencyAbbreviation());
            resultJson.put("ItemBrandId", 1);
            resultJson.put("ItemBrandName", "Example Brand");
            resultJson.put("ItemPriceName", item.getPriceName());
            resultJson.put("ForSelf", true);
            // For pricing type 2, a weight of exactly 1 is stored as 1 kilogram. Any other weight
            // is converted to whole grams by truncation: 0.25 becomes 250 and 1.5 becomes 1500.
            if (item.getPricingTypes() == 2) {
                if (item.getWeight() == 1) {
                    resultJson.put("ItemWeight", 1);
                    resultJson.put("ItemWeightName", getString(R.string.KG_st));
                } else {
                    resultJson.put("ItemWeight", (int) (item.getWeight() * 1000));
                    resultJson.put("ItemWeightName", getString(R.string.Gram_st));
                }
                resultJson.put("WeightUnitId", item.getWeightUnitId());
            } else {
                // Items with any other pricing type store a weight of 0 and get no weight name or
                // unit id.
                resultJson.put("ItemWeight", 0);
            }
            // Null instructions are stored as an empty string, so the key is always present.
            if (item.getInstructions() != null) {
                resultJson.put("ItemInstructions", item.getInstructions());
            } else {
                resultJson.put("ItemInstructions", "");
            }
            resultJson.put("ItemQuantity", item.getQuantity());
            // The unique id is set to the item id.
            resultJson.put("ItemUniqueId", item.getId());
            resultJson.put("HasOptions", item.getHasOptions());
            // Options are copied only when the item says it has options and the list is non-empty.
            // Otherwise itemOptions is written as an empty array.
            if (item.getHasOptions() && item.getReorderOptionItems() != null && item.getReorderOptionItems().size() > 0) {

                for (int j = 0; j < item.getReorderOptionItems().size(); j++) {
                    itemJsonObject = new JSONObject();
                    itemJsonObject.put("optionId", item.getReorderOptionItems().get(j).getId());
                    itemJsonObject.put("optionPrice", item.getReorderOptionItems().get(j).getItemTotalPrice());
                    itemJsonObject.put("optionName", item.getReorderOptionItems().get(j).getName());
                    itemJsonObject.put("optionParentId", item.getReorderOptionItems().get(j).getOptionId());
                    itemsOptionJsonArray.put(itemJsonObject);
                }

            }
            resultJson.put("itemOptions", itemsOptionJsonArray);
            // The total price is stored as a string, unlike ItemPrice, which is put as returned by
            // getPrice.
            resultJson.put("ItemTotalPrice", String.valueOf(item.getItemTotalPrice()));
        } catch (JSONException e) {
        }
        return resultJson;
    }

    /**
     * Final write of the reorder chain. It wraps the items under "BasketItems" and saves them
     * under "Basket" with request code 17, which SetApp_db maps to opening checkout.
     */
    private void addToBasket(JSONArray resultJson) {
        JSONObject json = new JSONObject();
        try {
            json.put("BasketItems", resultJson);
        } catch (JSONException e) {
        }
        GlobalConstants.db.SetApp("Basket", json.toString(), 17, this, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Continues the reorder chain by request code. Code deleteFromDataBase starts the reorder
     * fetch, and code 17 opens CheckOutOrder. Any other code is ignored.
     */
    @Override
    public void SetApp_db(String requestID, int request) {
        if (request == deleteFromDataBase) {
            getReorderData(ReorderOrderId);
        } else if (request == 17) {

            startActivity(new Intent(this, CheckOutOrder.class));

        }
    }

    /**
     * The remaining DataBaseAble callbacks are empty, because this screen only writes to the
     * database.
     */
    @Override
    public void GetApp_db(String requestID, String response, int request) {

    }

    @Override
    public void SetCache_db(String requestID, int request) {

    }

    @Override
    public void GetCache_db(String requestID, String response, int request) {

    }

    /**
     * Wraps the base context so views inflated by this activity go through ViewPump's inflation
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Warns that the order has blocked items. On OK, it puts only the unblocked items in the
     * basket. If none remain, nothing is written and checkout does not open.
     */
    private void isBlockedDialog() {
        String itemName = "";
        for (int i = 0; i < reorderModel.getData().size(); i++) {
            if (reorderModel.getData().get(i).getIsBlocked()) {
                itemName += "\n -" + reorderModel.getData().get(i).getName();
                // The break stops at the first blocked item, so the dialog lists only that item's
                // name, after a newline and a dash.
                break;
            }
        }

        String content = getString(R.string.BlockedItemsDesc_st) + "\n" + itemName;

        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.BlockedItems_st))
                .content(content)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        dialog.dismiss();
                        // Rebuilds the basket from the stored reorder response, skipping blocked
                        // items. No new request is made.
                        JSONArray resultJson = new JSONArray();

                        for (int i = 0; i < reorderModel.getData().size(); i++) {

                            if (!reorderModel.getData().get(i).getIsBlocked()) {
                                resultJson.put(addItemsToBasket(reorderModel.getData().get(i)));
                            }
                        }
                        // Writing only when something remains means an order made entirely of
                        // blocked items ends here, with the basket left empty by the earlier step.
                        if (resultJson.length() > 0)
                            addToBasket(resultJson);

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .show();

    }


}
