/*
 * Shows the basket stored under the local key "Basket" and totals it with server setup data, an
 * accepted promo code and the user's balance. It then submits the order and, for online payment,
 * runs the payment SDK checkout and reports the outcome back to the server. getSetupData must
 * succeed before the basket is read; GetApp_db then parses it, and setAdapterList fills the list
 * and calls calculateEverything, which stores the field total. The checkout button validates,
 * builds the body in setCheckOutEntity and calls addOrder; an online order continues through
 * CardsDialog, initHyperPay and CheckoutActivity to onActivityResult or onNewIntent. Network calls
 * share loading and one 10-second timeout runnable.
 */
package com.torremex.www.denizspa.ordering;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.denizspa.BaseBlackActivity;
import com.torremex.www.denizspa.CompleteProfile;
import com.torremex.www.denizspa.ImageActivity;
import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.database.ApiHelper;
import com.torremex.www.denizspa.database.DataBaseAble;
import com.torremex.www.denizspa.database.DataBaseAdapter;
import com.torremex.www.denizspa.items.Basket;
import com.torremex.www.denizspa.items.DataIntResponse;
import com.torremex.www.denizspa.items.DataResponse;
import com.torremex.www.denizspa.items.PromoCodeModel;
import com.torremex.www.denizspa.payfortModels.AddOrderPayfortModel;
import com.torremex.www.denizspa.payfortModels.CardsDialog;
import com.torremex.www.denizspa.payfortModels.OnOrderDialogClickListener;
import com.torremex.www.denizspa.restful.ErrorUtils;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.utils.BasketHelper;
import com.torremex.www.denizspa.utils.CustomExceptionHandler;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UiConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;
import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;
import com.oppwa.mobile.connect.checkout.meta.CheckoutSettings;
import com.oppwa.mobile.connect.checkout.meta.CheckoutStorePaymentDetailsMode;
import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.exception.PaymentException;
import com.oppwa.mobile.connect.payment.BrandsValidation;
import com.oppwa.mobile.connect.payment.CheckoutInfo;
import com.oppwa.mobile.connect.payment.ImagesRequest;
import com.oppwa.mobile.connect.provider.Connect;
import com.oppwa.mobile.connect.provider.ITransactionListener;
import com.oppwa.mobile.connect.provider.Transaction;
import com.oppwa.mobile.connect.provider.TransactionType;
import com.oppwa.mobile.connect.service.ConnectService;
import com.oppwa.mobile.connect.service.IProviderBinder;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own DataBaseAble, so a basket read or write started with this as callback
 * comes back in GetApp_db or SetApp_db with the request code passed in. It also gets row events
 * from OrderAdapter (delete, image, quantity), SDK transaction callbacks once initHyperPay
 * registers it with the binder, and the confirm or cancel choice from CardsDialog.
 */
public class CheckOutOrder extends BaseBlackActivity
        implements DataBaseAble, OrderAdapter.OnCustomListClicked, ITransactionListener, OnOrderDialogClickListener {

    /**
     * Created in onCreate. Some basket reads and writes go through this instance and others
     * through GlobalConstants.db; both use the key "Basket" and report back through the
     * DataBaseAble callbacks.
     */
    private DataBaseAdapter db;
    /**
     * Built in initUI; its App and Cache members are passed to every database call in this
     * activity.
     */
    private ApiHelper apiHelper;
    private ImageView basket;
    private ProgressBar progressBar;
    private TextView emptyText;
    private LinearLayout bottomLayout;
    /**
     * Same object as this, kept for RetrofitClient.getInstance calls made from inside callbacks.
     */
    private Context context;
    private ListView listviewCheckOut;
    private Button promoButton, checkOutMainButton, cancelMainButton;
    private EditText promoEditText, instructionsEditText;
    private LinearLayout SelectDateTimeLayout, promoLinear, CashLayout, CreditCardLayout, CardOnDeliveryLayout;
    private ImageView promoImage;
    private CardView promoCodeCardView, PaymentCardView, TimeCardView;
    private TextView promoLabel, promoText, promoTotal, subTotal, grandTotal, delivery, tax, taxTotal, orderTotal,
            ErrorPromoText, dateTimeTextView, balanceLabelTextView, userBalanceTextView;
    private RelativeLayout grandTotalLayout, userBalanceRelativeLayout;
    private AppCompatCheckBox redeemCheckBox;
    private RadioGroup PaymentRadioGroup, TimeRadioGroup;
    private AppCompatRadioButton LaterRadioButton, NowRadioButton,
            CashRadioButton, CardRadioButton, OnlineRadioButton;
    private View ErrorPromoView;

    /**
     * Created while the activity is constructed, so it posts to the main thread; it carries the
     * network timeout runnable and the delayed success dialog for non-online orders.
     */
    private Handler handler = new Handler();
    /**
     * Holds the most recent loading dialog. Each network call replaces it before showing it, and
     * the response, failure and timeout paths dismiss it.
     */
    private MaterialDialog loading;
    /**
     * Network timeout shared by all calls: each call posts it with a 10000 ms delay and its
     * callbacks remove it. If it fires first and a loading dialog exists, the dialog is closed and
     * the SomeWrong_st toast shown. The Retrofit call itself is not cancelled, so its callback can
     * still run afterwards. With no loading dialog the activity finishes instead.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(
                        CheckOutOrder.this,
                        getResources().getString(R.string.SomeWrong_st));
            } else
                finish();
        }
    };

    /**
     * Basket parsed from the stored JSON in GetApp_db; stays null until a non-null value has been
     * read, and is replaced on every reload.
     */
    private Basket items;
    /**
     * Last promo response whose IsSucceeded was true, kept whatever its status; deletePromoCode
     * sets it back to null. isPromoAccepted decides whether it counts toward totals and the order
     * body.
     */
    private PromoCodeModel promoItems;
    /**
     * Server setup data read for the brand discount fraction, tax fraction and user balance. It is
     * null until getSetupData gets a body, and calculateEverything, the promo field click and the
     * date picker depend on it being set first.
     */
    private OrderSetupItems orderSetupItems;
    private Type listType;
    /**
     * Created on the first setAdapterList call; later calls hand it the new basket list through
     * restart.
     */
    private OrderAdapter adapter;
    private LinearLayout addNewAddress, addressLayout;
    /**
     * AddNewAddressFlag is the request code for AddNewAddress, whose result is ignored.
     * deleteFromDataBase tags the write that empties the basket, and SetApp_db does nothing for
     * it, so no reload follows.
     */
    private int AddNewAddressFlag = 17,
            deleteFromDataBase = 100;
    /**
     * Raw date-time string returned by DateTimeActivity. An empty string means no time was chosen,
     * and ValidateCheckOut blocks checkout when "later" is selected with it empty.
     */
    private String StartDate = "";
    /**
     * Mirrors TimeRadioGroup: true for Now, false for Later; only false adds an order-level
     * DeliveryDate.
     */
    private boolean isNow = true;
    /**
     * subTotalPrice is the rounded item sum before any discount and is what the promo minimum is
     * tested against. total is the final amount including tax and is set only by
     * calculateEverything. userBalance is copied from setup only when the balance is at least 10.
     */
    private double userBalance = 0,
            subTotalPrice = 0,
            total = 0;

    private TextView brandDiscountAmount, brandDiscountLabel, grandDiscountAmount;
    private LinearLayout brandDiscountLayout;
    /**
     * Set with PaymentType by the payment radio listener; true only for the online option. It
     * decides whether a successful addOrder opens CardsDialog or finishes the order locally.
     */
    private boolean ISPAYMENTONLINE = true;
    /**
     * Payment method code sent as PaymentsType: 1 for cash, 2 for online, 4 for card. The default
     * of 2 matches the online default above. setCheckOutEntity forces 1 when the total is zero.
     */
    private int PaymentType = 2;
    //region Hyper pay
    private IProviderBinder binder;
    /**
     * Payment token from a successful addOrder, or the "id" query parameter of a redirect intent
     * in onNewIntent. It is sent to the server by status, cancel and failure calls and is passed
     * to CheckoutSettings.
     */
    private String CheckOutId = "";
    /**
     * Request code for CheckoutActivity, matched in onActivityResult.
     */
    private int hyperRequestResultCode = 13;
    /**
     * JSON text describing the last transaction the SDK returned, built by
     * convertTransactionToString. If the SDK result carries no transaction, the previous text, at
     * first this placeholder message, is what the server receives.
     */
    private String paymentTransactionPayment = "Null transaction response from SDK";
    /**
     * Binding to the SDK's ConnectService made in onStart. The binder field is filled here
     * asynchronously, and initHyperPay needs it, so the checkout can only start after this
     * connection has completed.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            binder = (IProviderBinder) service;
            try {
                // The provider is put in LIVE mode. A PaymentException is swallowed, and the
                // binder stays assigned even when initialization failed.
                binder.initializeProvider(Connect.ProviderMode.LIVE);
            } catch (PaymentException e) {
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Cleared when the service connection drops; it is set again only by a later
            // onServiceConnected.
            binder = null;
        }
    };

    //endregion
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // initUI must come first: it creates apiHelper and the footer views that the database and
        // network callbacks write into.
        initUI();
        db = new DataBaseAdapter();
        // Only when this connectivity check passes are the setup data requested and the buttons
        // wired. Without it the progress bar keeps spinning and the checkout, cancel and
        // add-address controls get no listeners.
        if (Dialogs.isConnectedDialog(CheckOutOrder.this, true)) {
            getSetupData();
            setEvents();
        }
    }

    /**
     * Wires the checkout, cancel and add-address buttons. Called from onCreate only after the
     * connectivity check passes.
     */
    private void setEvents() {
        checkOutMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text in the promo field without a validated promo blocks checkout, so a typed
                // code is not dropped unnoticed. A minimum of 0 means no minimum. Otherwise the
                // subtotal before any discount must reach the accepted code's minimum.
                if (promoEditText.getText().toString().length() > 0 && promoItems == null) {
                    promoNotSubmittedDialog();
                } else if (isPromoAccepted() && promoItems.getMinimumOrderAmount() != 0 && (promoItems.getMinimumOrderAmount() > subTotalPrice)) {
                    minimumOrderAmountDialog();
                } else {
                    // countinueToCheckOut runs ValidateCheckOut itself, so basket, time and
                    // payment checks happen there and not here.
                    countinueToCheckOut();
                }
            }
        });

        cancelMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation before abandoning the order. OK empties the stored basket and then
                // closes the activity; Cancel only closes the dialog.
                new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(getResources().getString(R.string.CancelOrder_st))
                        .content(getResources().getString(R.string.CancelOrderDesc_st))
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
                                // The empty-basket write uses the deleteFromDataBase request code,
                                // so SetApp_db starts no reload; finish is called at once without
                                // waiting for the write to report back.
                                deleteOrderFromDataBase();
                                finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        addNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code is AddNewAddressFlag; onActivityResult takes no action for it.
                startActivityForResult(new Intent(
                        CheckOutOrder.this,
                        AddNewAddress.class), AddNewAddressFlag);

            }
        });
    }

    /**
     * Clears the order locally: resets the BasketNumber preference to 0 and stores
     * {"BasketItems":[]} under "Basket". The preference is reset before the JSON is built, so it
     * stays at 0 even if building the JSON throws and no write happens. Called on cancel and when
     * a non-online order or a successful or pending payment is reported.
     */
    private void deleteOrderFromDataBase() {
        UtilityHelper.putIntPref("BasketNumber", 0, getApplicationContext());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("BasketItems", new JSONArray());

            // Tagged with deleteFromDataBase, which SetApp_db ignores, so the list is not reloaded
            // after the basket is emptied.
            db.SetApp(
                    "Basket",
                    jsonObject.toString(),
                    deleteFromDataBase,
                    CheckOutOrder.this,
                    apiHelper.App,
                    apiHelper.Cache);
        } catch (JSONException e) {
        }
    }

    /**
     * Builds the addOrder JSON body from the basket, the footer controls, the promo and the
     * payment choice, and returns null on a JSONException. It reads the field total, so
     * calculateEverything must have run. When that total is zero it also switches PaymentType and
     * ISPAYMENTONLINE to cash, before the addOrder response is read.
     */
    private RequestBody setCheckOutEntity() {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            JSONArray orderItems = new JSONArray();
            JSONArray itemOptions = new JSONArray();
            // One entry in OrderItems per basket item, in basket order.
            for (int i = 0; i < items.getBasketItems().size(); i++) {
                JSONObject itemsObject = new JSONObject();
                itemsObject.put("CategoryId", items.getBasketItems().get(i).getItemCategoryId());
                // BrandId is sent as 1 for every item, and again at order level further down.
                itemsObject.put("BrandId", 1);
                itemsObject.put("ItemID", items.getBasketItems().get(i).getItemId());
                itemsObject.put("Quantity", items.getBasketItems().get(i).getItemQuantity());
                itemsObject.put("PriceId", items.getBasketItems().get(i).getItemPriceId());
                itemsObject.put("SpecialInstructions", "" + items.getBasketItems().get(i).getItemInstructions());
                // A per-item DeliveryDate is added only when the item's ReserveDateTime is
                // non-empty; matches("") is true only for the empty string.
                if (!items.getBasketItems().get(i).getReserveDateTime().matches(""))
                    itemsObject.put("DeliveryDate", "" + items.getBasketItems().get(i).getReserveDateTime());

                // IsCustomerProductOrder is true for every item. Items with ForSelf false also
                // carry ReceiverMobileNumber from the item's gifted mobile number.
                itemsObject.put("IsCustomerProductOrder", true);
                if (!items.getBasketItems().get(i).getForSelf()) {
                    itemsObject.put("IsCustomerProductOrder", true);
                    itemsObject.put("ReceiverMobileNumber", items.getBasketItems().get(i).getGiftedMobileNumber());
                }

                // A weight of 0 sends neither Weight nor WeightUnitId. A weight of 1 is sent
                // unchanged; any other value is divided by 1000, so 500 is sent as 0.5 and 2500 as
                // 2.5.
                if (items.getBasketItems().get(i).getItemWeight() != 0) {
                    double w = items.getBasketItems().get(i).getItemWeight();
                    if (w == 1) {
                        itemsObject.put("Weight", w);
                    } else {
                        w /= 1000;
                        itemsObject.put("Weight", w);
                    }
                    itemsObject.put("WeightUnitId", items.getBasketItems().get(i).getWeightUnitId());
                }

                // One option entry per element of the item's options list. With HasOptions true
                // each carries the parent option id, the option item id and the item quantity;
                // otherwise each entry holds empty strings. An empty options list gives an empty
                // array.
                JSONArray optionsArray = new JSONArray();
                for (int p = 0; p < items.getBasketItems().get(i).getItemOptions().size(); p++) {
                    JSONObject option = new JSONObject();
                    if (items.getBasketItems().get(i).getHasOptions()) {
                        option.put("OptionId", items.getBasketItems().get(i).getItemOptions().get(p).getOptionParentId());
                        option.put("ProductOptionItemId", items.getBasketItems().get(i).getItemOptions().get(p).getOptionId());
                        option.put("Quantity", items.getBasketItems().get(i).getItemQuantity());
                        optionsArray.put(option);
                    } else {
                        option.put("OptionId", "");
                        option.put("ProductOptionItemId", "");
                        option.put("Quantity", "");
                        optionsArray.put(option);
                    }
                }
                itemsObject.put("OrderItemOptions", optionsArray);

                orderItems.put(itemsObject);
            }
            jsonObject.put("OrderItems", orderItems);
            // Order-level instructions come from the footer field, which is filled through the
            // input dialog set up in initUI.
            jsonObject.put("SpecialInstructions", "" + instructionsEditText.getText().toString());
            // OrderDeliveryMethod and BranchId are fixed values in the body, not taken from any
            // control.
            jsonObject.put("OrderDeliveryMethod", 2);
            jsonObject.put("BranchId", 1);

            // DeductFromBalance mirrors the redeem checkbox. The balance amount is not sent;
            // calculateEverything only shows its effect on screen.
            if (redeemCheckBox.isChecked())
                jsonObject.put("DeductFromBalance", true);
            else
                jsonObject.put("DeductFromBalance", false);

            // Promo fields are sent only for an accepted code. Type 0 sends the value as a
            // fraction rounded to two places, so 15 becomes 0.15. Type 1 sends the value
            // unchanged. Any other type sends the type and code with no DiscountAmount.
            if (isPromoAccepted()) {
                jsonObject.put("PromotionType", "" + promoItems.getPromotionType());
                jsonObject.put("PromotionCode", "" + promoEditText.getText().toString().trim());
                if (promoItems.getPromotionType() == 0)
                    jsonObject.put("DiscountAmount", "" + UtilityHelper.round((promoItems.getValue() / 100.0), 2));
                else if (promoItems.getPromotionType() == 1)
                    jsonObject.put("DiscountAmount", "" + promoItems.getValue());
            }

            // For a later delivery the stored date-time gets ":00" appended as seconds, so a value
            // in the form yyyy-MM-ddTHH:mm goes out with seconds as well.
            if (!isNow)
                jsonObject.put("DeliveryDate", StartDate + ":00");

            // A zero total, for example when the balance or a fixed promo covers everything,
            // forces PaymentsType 1 and clears the online flag. A non-zero total sends the chosen
            // type, and ShopperUrl is added only for online payment.
            if (total != 0) {
                jsonObject.put("PaymentsType", PaymentType);
                if (ISPAYMENTONLINE) {
                    jsonObject.put("ShopperUrl", GlobalConstants.ShopperUrl);
                }

            } else {
                PaymentType = 1;
                ISPAYMENTONLINE = false;
                jsonObject.put("PaymentsType", 1);

            }

            jsonObject.put("BrandId", 1);

            // The whole order body is written to the log under the tag "JSON".
            Log.e("JSON", jsonObject.toString());
        } catch (JSONException e) {
            return null;
        }
        // Wraps the JSON text as an OkHttp request body with the JSON UTF-8 media type.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    /**
     * Checks run in order and stop at the first failure, each with its own dialog: connectivity, a
     * null basket list, an empty basket, Later selected without a date, and PaymentType -1 taken
     * as no payment chosen.
     */
    private boolean ValidateCheckOut() {
        if (!Dialogs.isConnectedDialog(CheckOutOrder.this, false)) {
            return false;
        }
        if (items.getBasketItems() == null) {
            noItemsDialog();
            return false;
        }
        if (items.getBasketItems().size() < 1) {
            noItemsDialog();
            return false;
        }
        // Only the Later option needs a date; with Now selected, an empty StartDate passes.
        if (LaterRadioButton.isChecked() && StartDate.matches("")) {
            TimeDateIsEmpty();
            return false;
        }
        if (PaymentType == -1) {
            noPaymentDialog();
            return false;
        }

        return true;
    }

    /**
     * After OK, the date-time row is clicked programmatically, which opens DateTimeActivity if
     * setup data is loaded.
     */
    private void TimeDateIsEmpty() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.ChooseYourDateTime_st))
                .content(getResources().getString(R.string.ChooseYourDateTimeDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        SelectDateTimeLayout.performClick();
                    }
                })
                .show();
    }

    /**
     * One-button notice shown by ValidateCheckOut when the basket is null or empty.
     */
    private void noItemsDialog() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.EmptyBasket_st))
                .content(getResources().getString(R.string.EmptyBasketDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Builds the screen. It installs the crash handler, sets the layout, creates apiHelper, finds
     * the main controls and sets up the toolbar. It then inflates the order footer into the list
     * and wires every footer control: promo, instructions, redeem checkbox, payment and time radio
     * groups, and the date picker row.
     */
    private void initUI() {
        // Keeps the soft keyboard hidden when the screen opens; the promo and instructions fields
        // are filled through dialogs instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Replaces the process-wide default uncaught exception handler with
        // CustomExceptionHandler, passing CompleteProfile.class and this activity's name.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(
                getApplicationContext(),
                CompleteProfile.class,
                "CheckOutOrder"));

        setContentView(R.layout.activity_check_out_order);
        apiHelper = new ApiHelper(getApplicationContext());
        initControls();
        // The spinner stays visible until GetApp_db hides it after the basket read.
        progressBar.setVisibility(View.VISIBLE);

        // materialMenu and toolbar belong to BaseBlackActivity. The menu icon is shown as a back
        // arrow, the toolbar background is made fully opaque, and navigation closes the activity.
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(),
                R.string.Order_st,
                null);
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The basket shortcut icon is hidden on the checkout screen itself.
        basket.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer holds the totals, promo, balance, payment and time controls, so all those
        // fields are looked up inside this inflated view. It is added here, before setAdapterList
        // sets the list adapter.
        View view = inflater.inflate(R.layout.order_footer, null, false);
        listviewCheckOut.addFooterView(view);

        redeemCheckBox = view.findViewById(R.id.redeemCheckBox);
        userBalanceRelativeLayout = view.findViewById(R.id.userBalanceRelativeLayout);
        userBalanceTextView = view.findViewById(R.id.userBalanceTextView);
        balanceLabelTextView = view.findViewById(R.id.balanceLabelTextView);
        grandTotalLayout = view.findViewById(R.id.grandTotalLayout);
        subTotal = view.findViewById(R.id.subTotal);
        grandTotal = view.findViewById(R.id.grandTotal);
        delivery = view.findViewById(R.id.delivery);
        tax = view.findViewById(R.id.tax);
        taxTotal = view.findViewById(R.id.taxTotal);
        orderTotal = view.findViewById(R.id.orderTotal);
        addNewAddress = view.findViewById(R.id.addNewAddress);
        addressLayout = view.findViewById(R.id.addressLayout);
        instructionsEditText = view.findViewById(R.id.instructionsEditText);

        promoCodeCardView = view.findViewById(R.id.promoCodeCardView);
        promoImage = view.findViewById(R.id.promoImage);
        promoEditText = view.findViewById(R.id.promoEditText);
        promoButton = view.findViewById(R.id.promoButton);
        promoLabel = view.findViewById(R.id.promoLabel);
        promoText = view.findViewById(R.id.promoText);
        promoTotal = view.findViewById(R.id.promoTotal);
        promoLinear = view.findViewById(R.id.promoLinear);
        ErrorPromoView = view.findViewById(R.id.ErrorPromoView);
        ErrorPromoText = view.findViewById(R.id.ErrorPromoText);

        // setUpPromoCode starts the promo button disabled and watches the field's text to enable
        // it.
        promoCodeCardView.setVisibility(View.VISIBLE);
        setUpPromoCode();

        UtilityHelper.tintWidget(instructionsEditText, UiConstants.Colors.colorBlack);


        // Toggling the redeem checkbox recalculates the totals and the shown balance deduction.
        redeemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calculateEverything();
            }
        });

        // The promo field opens a dialog instead of taking typed input. It reads orderSetupItems,
        // so it depends on setup data having loaded.
        promoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a non-zero brand discount from setup, only the mutlipeDiscountMessage_st
                // notice is shown, so a code cannot be entered through this field.
                if (orderSetupItems.getDiscount() != 0) {
                    new MaterialDialog.Builder(CheckOutOrder.this)
                            .title(R.string.PromoCode_st)
                            .content(R.string.mutlipeDiscountMessage_st)
                            .contentColor(UiConstants.Colors.colorBlack)
                            .titleColor(UiConstants.Colors.colorBlack)
                            .positiveColor(UiConstants.Colors.colorBlack)
                            .positiveText(R.string.oK_st)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // The input dialog accepts 2 to 20 characters. On submit the text is copied
                    // into the field and validated at once through promoButtonClick.
                    new MaterialDialog.Builder(CheckOutOrder.this)
                            .title(R.string.EnterPromoCode_st)
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .positiveText(R.string.Submit_st)
                            .widgetColor(UiConstants.Colors.colorBlack)
                            .positiveColor(UiConstants.Colors.colorBlack)
                            .negativeText(R.string.cancel_st)
                            .negativeColor(UiConstants.Colors.colorBlack)
                            .inputRangeRes(
                                    2,
                                    20,
                                    R.color.colorAccent)
                            .input(
                                    R.string.PromoCode_st,
                                    0,
                                    new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                            // Setting the text fires the watcher from
                                            // setUpPromoCode, which enables the promo button
                                            // before the request starts.
                                            promoEditText.setText(input);
                                            promoButtonClick();
                                        }
                                    })
                            .show();
                }
            }
        });

        // Special instructions are also entered through a dialog; the field text is sent as the
        // order-level SpecialInstructions.
        instructionsEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(R.string.EnterSpecialRequestCheckOut_st)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.oK_st)
                        .widgetColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeText(R.string.cancel_st)
                        .negativeColor(UiConstants.Colors.colorBlack)
                        .input(
                                R.string.SpecialRequestCheckOut_st,
                                0,
                                new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        instructionsEditText.setText(input);
                                    }
                                })
                        .show();
            }
        });

        PaymentCardView = view.findViewById(R.id.PaymentCardView);
        PaymentRadioGroup = view.findViewById(R.id.PaymentRadioGroup);
        CashRadioButton = view.findViewById(R.id.CashRadioButton);
        OnlineRadioButton = view.findViewById(R.id.OnlineRadioButton);
        CardRadioButton = view.findViewById(R.id.CardRadioButton);

        CashLayout = view.findViewById(R.id.CashLayout);
        CreditCardLayout = view.findViewById(R.id.CreditCardLayout);
        CardOnDeliveryLayout = view.findViewById(R.id.CardOnDeliveryLayout);

        // Keeps PaymentType and ISPAYMENTONLINE in step with the selected radio button; an id not
        // listed leaves both unchanged.
        PaymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.CashRadioButton:
                        PaymentType = 1;
                        ISPAYMENTONLINE = false;
                        break;
                    case R.id.OnlineRadioButton:
                        PaymentType = 2;
                        ISPAYMENTONLINE = true;
                        break;
                    case R.id.CardRadioButton:
                        PaymentType = 4;
                        ISPAYMENTONLINE = false;
                        break;
                }
            }
        });

        // The three payment rows check their radio button, which runs the listener above.
        CashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentRadioGroup.check(R.id.CashRadioButton);
            }
        });

        CreditCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentRadioGroup.check(R.id.OnlineRadioButton);
            }
        });

        CardOnDeliveryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentRadioGroup.check(R.id.CardRadioButton);
            }
        });

        TimeCardView = view.findViewById(R.id.TimeCardView);
        TimeRadioGroup = view.findViewById(R.id.TimeRadioGroup);
        NowRadioButton = view.findViewById(R.id.NowRadioButton);
        LaterRadioButton = view.findViewById(R.id.LaterRadioButton);
        SelectDateTimeLayout = view.findViewById(R.id.SelectDateTimeLayout);
        dateTimeTextView = view.findViewById(R.id.dateTimeTextView);

        UtilityHelper.tintWidget(instructionsEditText, UiConstants.Colors.colorBlack);

        // The time card is hidden; the check below selects Now, so isNow stays true unless the
        // group changes.
        TimeCardView.setVisibility(View.GONE);

        TimeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.NowRadioButton:
                        isNow = true;
                        SelectDateTimeLayout.setVisibility(View.GONE);
                        break;
                    case R.id.LaterRadioButton:
                        isNow = false;
                        SelectDateTimeLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Checking Now fires the listener, which sets isNow to true and hides the date row.
        TimeRadioGroup.check(R.id.NowRadioButton);

        // Opens DateTimeActivity with the setup data serialized to JSON under "myJson", using
        // request code 15. The click does nothing until setup data has arrived.
        SelectDateTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderSetupItems != null) {
                    Gson gson = new Gson();
                    String myJson = gson.toJson(orderSetupItems);
                    Intent i = new Intent(CheckOutOrder.this, DateTimeActivity.class);
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing DateTimeActivity forward
                    // instead of starting a second one.
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.putExtra("myJson", myJson);
                    startActivityForResult(i, 15);
                }
            }
        });

        // The brand discount views are filled only by calculateEverything when setup reports a
        // positive discount.
        brandDiscountLayout = view.findViewById(R.id.brandDiscountLayout);
        brandDiscountAmount = view.findViewById(R.id.brandDiscountAmount);
        brandDiscountLabel = view.findViewById(R.id.brandDiscountLabel);
        grandDiscountAmount = view.findViewById(R.id.grandDiscountAmount);
    }

    /**
     * Finds the views that live in the activity layout itself, as opposed to the footer.
     */
    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        listviewCheckOut = findViewById(R.id.listviewCheckOut);
        // With TRANSCRIPT_MODE_NORMAL the list scrolls to the bottom on data changes only when its
        // last item is already visible.
        listviewCheckOut.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        emptyText = findViewById(R.id.emptyText);
        progressBar = findViewById(R.id.progressBar);
        checkOutMainButton = findViewById(R.id.checkOutMainButton);
        cancelMainButton = findViewById(R.id.cancelMainButton);
        bottomLayout = findViewById(R.id.bottomLayout);

        // Tints the indeterminate spinner with colorPrimaryDark using MULTIPLY.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Creates the adapter on the first call and restarts it with the new list afterwards. The
     * listener is set again on every call, and totals are then recalculated from the same items.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new OrderAdapter(
                    CheckOutOrder.this,
                    R.layout.order_items,
                    items.getBasketItems());

            listviewCheckOut.setAdapter(adapter);
        } else
            adapter.restart(items.getBasketItems());
        adapter.setListener(this);

        // Totals always follow a list refresh, so every basket reload also updates subTotalPrice
        // and total.
        calculateEverything();
    }

    /**
     * Receives basket reads started with this activity as callback: after setup data arrives, on
     * resume, and after a delete or quantity write. A null value shows the empty text and hides
     * the list and bottom bar.
     */
    @Override
    public void GetApp_db(String key, String value, int requestCode) {
        if (value != null) {
            listviewCheckOut.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // The stored JSON is parsed into a Basket through GlobalConstants.gson.
            listType = new TypeToken<Basket>() {
            }.getType();
            items = GlobalConstants.gson.fromJson("" + value, listType);
            // The adapter is set before the empty check, so an empty basket still reaches the
            // adapter; calculateEverything leaves the totals untouched when the list is empty.
            setAdapterList();
            // A missing or empty item list switches the screen to the empty text and hides the
            // list and bottom bar.
            if (items.getBasketItems() == null || items.getBasketItems().size() <= 0) {
                emptyText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                listviewCheckOut.setVisibility(View.GONE);
            }
        } else {
            listviewCheckOut.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void GetCache_db(String key, String value, int requestCode) {

    }

    @Override
    public void SetCache_db(String key, int requestCode) {

    }

    /**
     * Reloads the basket after this activity's own writes. Code 10 follows a deletion and reads
     * through db; code 15 follows a quantity change and reads through GlobalConstants.db.
     * deleteFromDataBase and other codes start no read.
     */
    @Override
    public void SetApp_db(String key, int requestCode) {
        if (requestCode == 10) {
            db.GetApp("Basket",
                    0,
                    CheckOutOrder.this,
                    apiHelper.App,
                    apiHelper.Cache);
        } else if (requestCode == deleteFromDataBase) {
        } else if (requestCode == 15) {
            GlobalConstants.db.GetApp("Basket",
                    0,
                    CheckOutOrder.this,
                    apiHelper.App,
                    apiHelper.Cache);
        }
    }

    /**
     * Fetches order setup data with the user's token and language. A successful body is stored and
     * then starts the basket read. A body reporting failure shows its first error, a missing body
     * goes to ErrorUtils.parseError, and a network failure closes the activity.
     */
    private void getSetupData() {
        RetrofitClient.getInstance(context).getAPIWorker().getOrderSetupData(
                GlobalConstants.AccessToken,
                GlobalConstants.UserLanguageValue).enqueue(new Callback<OrderSetupItems>() {
            @Override
            public void onResponse(Call<OrderSetupItems> call, Response<OrderSetupItems> response) {
                Gson gsonBuilder = new GsonBuilder().setPrettyPrinting().create();
                // The raw setup response is written to the log in pretty-printed JSON.
                Log.e("OrderSetup", gsonBuilder.toJson(response.body()));
                if (response.body() != null) {
                    // Stored before IsSucceeded is checked, so a body reporting failure still
                    // becomes orderSetupItems.
                    orderSetupItems = response.body();
                    if (orderSetupItems.getIsSucceeded()) {
                        if (orderSetupItems != null) {
                            db.GetApp("Basket",
                                    0,
                                    CheckOutOrder.this,
                                    apiHelper.App,
                                    apiHelper.Cache);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // Only the first entry of the error list is shown; the spinner is hidden,
                        // and the basket is not loaded.
                        ErrorUtils.showErrorDialog(
                                new WeakReference<>(CheckOutOrder.this),
                                response.body().getErrors().get(0).getErrorCode(),
                                response.body().getErrors().get(0).getErrorMessage());
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    ErrorUtils.parseError(response, new WeakReference<>(CheckOutOrder.this));
                }
            }

            @Override
            public void onFailure(Call<OrderSetupItems> call, Throwable t) {
                // A network failure ends the activity without a message.
                finish();
            }
        });
    }

    /**
     * Re-reads the basket whenever the activity comes back to the front, for example from
     * DateTimeActivity or ImageActivity. The first resume usually finds orderSetupItems still
     * null, so the first read comes from getSetupData instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (orderSetupItems != null)
            GlobalConstants.db.GetApp("Basket",
                    0,
                    CheckOutOrder.this,
                    apiHelper.App,
                    apiHelper.Cache);
    }

    /**
     * Asks for confirmation before removing the row's item. The position is read again when Yes is
     * pressed, and the item is removed by its unique id, not by position.
     */
    @Override
    public void OnClickDeleteFromBasket(final int position) {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(R.string.deleteOrder_st)
                .content(R.string.deleteOrderDesc_st)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.Yes_st)
                .negativeText(R.string.No_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        deleteFromBasket(items.getBasketItems().get(position).getItemUniqueId());
                    }
                }).show();
    }

    /**
     * Opens the item's image only when its URL is non-null and non-empty. On API 21 and above the
     * tapped view is shared with ImageActivity under the transition name "image".
     */
    @Override
    public void OnClickProductImage(View v, int position) {
        if (items.getBasketItems().get(position).getItemURL() != null &&
                !items.getBasketItems().get(position).getItemURL().isEmpty()) {
            Intent intent = new Intent(CheckOutOrder.this, ImageActivity.class);
            intent.putExtra("Title", items.getBasketItems().get(position).getItemName());
            intent.putExtra("ImageURL", items.getBasketItems().get(position).getItemURL());
            intent.putExtra("FromCheckOut", true);

            if (Build.VERSION.SDK_INT >= 21) {
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(CheckOutOrder.this,
                                v, "image");
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * Removes an item from the stored basket by ItemUniqueId. It reads the stored JSON through an
     * anonymous callback, so this activity's GetApp_db is not triggered, filters the array and
     * writes it back with request code 10. SetApp_db then reloads the list and totals.
     */
    private void deleteFromBasket(final int itemUniqueId) {
        final JSONObject json = new JSONObject();
        db.GetApp(
                "Basket",
                0,
                new DataBaseAble() {
                    @Override
                    public void GetApp_db(String key, String value, int requestCode) {
                        try {
                            if (value != null) {
                                if (requestCode == 0) {
                                    JSONObject jsonBasketItems = new JSONObject(value);
                                    JSONArray basketItems = jsonBasketItems.getJSONArray("BasketItems");
                                    for (int i = 0; i < basketItems.length(); i++) {
                                        JSONObject item = basketItems.getJSONObject(i);
                                        // A matching entry is removed through
                                        // BasketHelper.RemoveJSONArray, whose returned array
                                        // replaces basketItems before the loop goes on.
                                        if (item.getInt("ItemUniqueId") == itemUniqueId) {
                                            basketItems = BasketHelper.RemoveJSONArray(basketItems, i);
                                        }
                                    }
                                    json.put("BasketItems", basketItems);
                                    // The BasketNumber preference drops by one for each call that
                                    // reaches this point.
                                    UtilityHelper.putIntPref("BasketNumber", UtilityHelper.getIntPref("BasketNumber", CheckOutOrder.this) - 1, CheckOutOrder.this);
                                    db.SetApp("Basket", json.toString(), 10, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);
                                }
                            }

                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                        }
                    }

                    @Override
                    public void SetApp_db(String key, int requestCode) {

                    }

                    @Override
                    public void GetCache_db(String key, String value, int requestCode) {

                    }

                    @Override
                    public void SetCache_db(String key, int requestCode) {

                    }
                },
                apiHelper.App,
                apiHelper.Cache
        );

    }

    /**
     * Starts the promo button disabled at alpha 125 out of 255 and ties its state to the field
     * text. Clearing the text also hides the status icon. The button's click runs promoButtonClick
     * until an accepted code swaps that listener.
     */
    private void setUpPromoCode() {
        promoButton.setEnabled(false);
        promoButton.getBackground().setAlpha(125);
        promoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    promoButton.setEnabled(true);
                    // mutate gives this button its own copy of the background drawable, so the
                    // alpha change does not reach other views sharing that drawable.
                    promoButton.getBackground().mutate().setAlpha(255);

                } else {
                    promoImage.setVisibility(View.GONE);
                    promoButton.setEnabled(false);
                    promoButton.getBackground().mutate().setAlpha(125);

                }
            }
        });

        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoButtonClick();
            }
        });
    }

    /**
     * Validates the entered code with the server when online and the trimmed text is non-empty.
     * The field and button are locked while the request runs. The response sets the status icon
     * and error text and, for an accepted code, the cancel action and the totals.
     */
    private void promoButtonClick() {
        if (Dialogs.isConnectedDialog(CheckOutOrder.this, false)) {
            if (promoEditText.getText().toString().length() > 0) {
                promoButton.setEnabled(false);
                promoEditText.setEnabled(false);
                ErrorPromoText.setVisibility(View.GONE);
                ErrorPromoView.setVisibility(View.GONE);
                loading = Dialogs.initLoadingDialog(CheckOutOrder.this);
                loading.show();
                // Starts the shared 10-second timeout; both callbacks remove it before doing
                // anything else.
                handler.postDelayed(runnable, 10000);
                // The code is sent trimmed, with "0" as the second argument.
                RetrofitClient.getInstance(context).getAPIWorker().getPromoValidity(
                        promoEditText.getText().toString().trim(),
                        "" + 0,
                        GlobalConstants.AccessToken,
                        GlobalConstants.UserLanguageValue).enqueue(new Callback<PromoCodeModel>() {
                    @Override
                    public void onResponse(Call<PromoCodeModel> call, Response<PromoCodeModel> response) {
                        handler.removeCallbacks(runnable);
                        if (loading != null)
                            loading.dismiss();

                        if (response.body() != null) {

                            if (response.body().getIsSucceeded()) {
                                // promoItems is kept for every status, not only 4. At checkout the
                                // typed text therefore no longer triggers the not-submitted
                                // dialog, but isPromoAccepted keeps a rejected code out of totals
                                // and the order body.
                                promoItems = response.body();
                                // Statuses 0 to 3 re-enable the controls and show a message:
                                // PromoExpired_st for 0, PromoUsed_st for 1, PromoInvalidNumber_st
                                // for 2 and 3, each with the false icon and the promo total row
                                // hidden. A status not listed leaves the controls locked.
                                switch (promoItems.getPromotionCodeStatus()) {
                                    case 0:
                                        promoButton.setEnabled(true);
                                        promoEditText.setEnabled(true);
                                        ErrorPromoText.setVisibility(View.VISIBLE);
                                        ErrorPromoView.setVisibility(View.VISIBLE);
                                        ErrorPromoText.setText(getResources().getString(R.string.PromoExpired_st));
                                        promoImage.setBackgroundResource(R.drawable.false_icon);
                                        promoImage.setVisibility(View.VISIBLE);
                                        promoButton.getBackground().setAlpha(255);
                                        promoEditText.getBackground().setAlpha(255);
                                        promoLinear.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        promoButton.setEnabled(true);
                                        promoEditText.setEnabled(true);
                                        ErrorPromoText.setVisibility(View.VISIBLE);
                                        ErrorPromoView.setVisibility(View.VISIBLE);
                                        ErrorPromoText.setText(getResources().getString(R.string.PromoUsed_st));
                                        promoImage.setBackgroundResource(R.drawable.false_icon);
                                        promoImage.setVisibility(View.VISIBLE);
                                        promoButton.getBackground().setAlpha(255);
                                        promoEditText.getBackground().setAlpha(255);
                                        promoLinear.setVisibility(View.GONE);
                                        break;
                                    case 2:
                                    case 3:
                                        promoButton.setEnabled(true);
                                        promoEditText.setEnabled(true);
                                        ErrorPromoText.setVisibility(View.VISIBLE);
                                        ErrorPromoView.setVisibility(View.VISIBLE);
                                        ErrorPromoText.setText(getResources().getString(R.string.PromoInvalidNumber_st));
                                        promoImage.setBackgroundResource(R.drawable.false_icon);
                                        promoImage.setVisibility(View.VISIBLE);
                                        promoButton.getBackground().setAlpha(255);
                                        promoEditText.getBackground().setAlpha(255);
                                        promoLinear.setVisibility(View.GONE);
                                        break;
                                    // Accepted code: the field stays disabled as set above, and
                                    // the button turns into a cancel that calls deletePromoCode.
                                    // The totals are recalculated only for promotion types 0 and
                                    // 1, the only types calculateEverything applies.
                                    case 4:
                                        promoButton.setEnabled(true);
                                        promoButton.setText(getResources().getString(R.string.cancel_st));
                                        promoButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                deletePromoCode();
                                            }
                                        });
                                        promoImage.setBackgroundResource(R.drawable.true_icon);
                                        promoImage.setVisibility(View.VISIBLE);
                                        promoButton.getBackground().setAlpha(255);
                                        promoEditText.getBackground().setAlpha(255);
                                        if (promoItems.getPromotionType() == 0 || promoItems.getPromotionType() == 1) {
                                            calculateEverything();
                                        }
                                        break;
                                    // Minimum order not reached: the field is cleared and the
                                    // minimum dialog shown from promoItems. Clearing the text runs
                                    // the watcher, which disables the button again after the
                                    // setEnabled call above.
                                    case 5:
                                        promoButton.setEnabled(true);
                                        promoEditText.setEnabled(true);
                                        promoEditText.setText("");
                                        promoImage.setBackgroundResource(R.drawable.false_icon);
                                        promoImage.setVisibility(View.GONE);
                                        promoButton.getBackground().setAlpha(255);
                                        promoEditText.getBackground().setAlpha(255);
                                        promoLinear.setVisibility(View.GONE);
                                        minimumOrderAmountDialog();
                                        break;
                                }
                            } else {
                                // A body with IsSucceeded false leaves promoItems as it was and
                                // shows PromoNotTrue_st with the controls unlocked.
                                ErrorPromoText.setVisibility(View.VISIBLE);
                                ErrorPromoView.setVisibility(View.VISIBLE);
                                ErrorPromoText.setText(getResources().getString(R.string.PromoNotTrue_st));
                                promoButton.setEnabled(true);
                                promoEditText.setEnabled(true);
                                promoImage.setBackgroundResource(R.drawable.false_icon);
                                promoImage.setVisibility(View.VISIBLE);
                                promoButton.getBackground().setAlpha(255);
                                promoLinear.setVisibility(View.GONE);
                                promoEditText.getBackground().setAlpha(255);
                            }

                        } else {
                            // A missing body or a network failure shows only a short toast.
                            UtilityHelper.showToast(
                                    CheckOutOrder.this,
                                    "ServerError 1");
                        }
                    }

                    @Override
                    public void onFailure(Call<PromoCodeModel> call, Throwable t) {
                        handler.removeCallbacks(runnable);
                        if (loading != null)
                            loading.dismiss();
                        UtilityHelper.showToast(
                                CheckOutOrder.this,
                                "ServerError 2");
                    }
                });
            }
        }
    }

    /**
     * Drops the applied code. The button label goes back to Use_st, the click listener goes back
     * to promoButtonClick, promoItems is cleared and the totals are recalculated without the
     * promo. Clearing the text runs the watcher, which leaves the button disabled until a new code
     * is typed.
     */
    private void deletePromoCode() {
        promoButton.setText(getResources().getString(R.string.Use_st));
        promoButton.setEnabled(true);
        promoEditText.setEnabled(true);
        promoEditText.setText("");
        promoImage.setVisibility(View.GONE);
        promoButton.getBackground().setAlpha(255);
        promoEditText.getBackground().setAlpha(255);
        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoButtonClick();
            }
        });
        promoItems = null;
        promoLinear.setVisibility(View.GONE);
        calculateEverything();
    }

    /**
     * Only a promo answered with status 4 is applied: its minimum, its discount and its place in
     * the order.
     */
    private boolean isPromoAccepted() {
        return promoItems != null && promoItems.getIsSucceeded() && promoItems.getPromotionCodeStatus() == 4;
    }

    /**
     * Shown when the promo field has text that was never validated; after OK the promo button
     * shakes to point at it.
     */
    private void promoNotSubmittedDialog() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.PromoCodeNotSubmitted_st))
                .content(getResources().getString(R.string.PromoCodeNotSubmittedDesc_st))
                .contentGravity(GravityEnum.CENTER)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        YoYo.with(Techniques.Shake).playOn(promoButton);
                    }
                })
                .show();
    }

    /**
     * Builds the message from the currency unit of the first basket item and the code's minimum
     * amount, so it needs a non-empty basket and a non-null promoItems. Used for status 5 and at
     * checkout.
     */
    private void minimumOrderAmountDialog() {

        String desc = getResources().getString(R.string.MinimumOrderAmountDesc_st) + " "
                + items.getBasketItems().get(0).getItemPriceUnit() + " "
                + promoItems.getMinimumOrderAmount();

        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.MinimumOrderAmount_st))
                .content(desc)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Recomputes every footer amount from the basket, setup data, accepted promo and redeem
     * checkbox, and stores the result in the field total. Example: items 60 and 40 give 100; a 0.1
     * brand discount leaves 90; a 20 percent promo takes 18, leaving 72; a checked balance of 30
     * leaves 42; 0.15 tax adds 6.3, so total is 48.3.
     */
    private void calculateEverything() {
        if (items != null && items.getBasketItems() != null && items.getBasketItems().size() > 0) {
            // This local total shadows the field; the field is written only at the end through
            // this.total.
            double total = 0;
            subTotalPrice = 0;
            for (int i = 0; i < items.getBasketItems().size(); i++) {
                total += items.getBasketItems().get(i).getItemTotalPrice();
            }
            // UtilityHelper.round to two places gives the subtotal both shown and stored in
            // subTotalPrice, which the promo minimum is checked against.
            double totalTruncated = UtilityHelper.round(total, 2);
            subTotalPrice = totalTruncated;
            subTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + totalTruncated);
            // A positive setup discount is a fraction of the subtotal: 0.1 on 100 shows as 10
            // percent with an amount of 10, leaving 90. A zero or negative value skips this block.
            if (orderSetupItems.getDiscount() > 0) {
                if (orderSetupItems.getDiscount() != 0) {
                    double brandDiscountPercent = orderSetupItems.getDiscount();
                    double discount = brandDiscountPercent * totalTruncated;
                    brandDiscountLayout.setVisibility(View.VISIBLE);
                    brandDiscountLabel.setText(getResources().getString(R.string.CheckoutBrandDiscount_st, (int) (brandDiscountPercent * 100)));
                    brandDiscountAmount.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + UtilityHelper.round(discount, 2));
                    // The unrounded discount is subtracted, so later steps work on the exact value
                    // and only the displayed amounts are rounded.
                    totalTruncated -= discount;
                    grandDiscountAmount.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + UtilityHelper.round(totalTruncated, 2));
                }
            }
            if (items.getBasketItems() != null && items.getBasketItems().size() > 0) {
                // The promo applies to the amount left after the brand discount, and only types 0
                // and 1 change it.
                if (isPromoAccepted() && promoItems.getPromotionType() != null) {
                    promoLinear.setVisibility(View.VISIBLE);
                    if (promoItems.getPromotionType() == 0) {
                        promoLabel.setText(getResources().getString(R.string.PromoDiscount_st) + "(" + promoItems.getValue().intValue() + "%)");
                        // Type 0 is a percentage: 20 on 90 gives 18.0, leaving 72.
                        double promoDiscount = UtilityHelper.round((promoItems.getValue() / 100.0) * totalTruncated, 2);
                        promoText.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + promoDiscount);
                        totalTruncated -= promoDiscount;
                        promoTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + UtilityHelper.round(totalTruncated, 2));
                    } else if (promoItems.getPromotionType() == 1) {
                        promoLabel.setText("" + getResources().getString(R.string.PromoDiscount_st));
                        promoText.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + promoItems.getValue());
                        // Type 1 is a fixed amount that cannot push the total below zero: 50 off
                        // 30 leaves 0, while 20 off 30 leaves 10.
                        if (totalTruncated <= promoItems.getValue()) {
                            promoTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + 0.0);
                            totalTruncated = 0;
                        } else {
                            totalTruncated -= promoItems.getValue();
                            promoTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + UtilityHelper.round(totalTruncated, 2));
                        }
                    }

                }

                // The balance row appears only for a balance of at least 10. Below that,
                // userBalance keeps its previous value, which is 0 until a qualifying balance has
                // been seen.
                if (orderSetupItems.getUserBalance() >= 10) {
                    balanceLabelTextView.setVisibility(View.VISIBLE);
                    userBalanceRelativeLayout.setVisibility(View.VISIBLE);
                    userBalance = orderSetupItems.getUserBalance();
                    balanceLabelTextView.setText(getResources().getString(R.string.Balance_st) + " ("
                            + items.getBasketItems().get(0).getItemPriceUnit() + " " + userBalance + ")");
                    userBalanceTextView.setText("");
                    // The shown deduction is the smaller of the balance and the current amount: a
                    // balance of 30 on 72 shows 30, and on 20 shows 20.
                    if (redeemCheckBox.isChecked()) {
                        if (totalTruncated >= userBalance)
                            userBalanceTextView.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + userBalance);
                        else
                            userBalanceTextView.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + totalTruncated);
                    }
                } else {
                    balanceLabelTextView.setVisibility(View.GONE);
                    userBalanceRelativeLayout.setVisibility(View.GONE);
                }

                // A checked redeem box subtracts the whole balance, with zero as the floor: 72
                // minus 30 gives 42, and 20 minus 30 gives 0.
                double grandTemp = totalTruncated;
                if (redeemCheckBox.isChecked()) {
                    grandTemp = totalTruncated - userBalance;
                    if (grandTemp < 0)
                        grandTemp = 0;
                }
                grandTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + UtilityHelper.round(grandTemp, 2));
                // Tax is a fraction applied after the balance deduction: 0.15 on 42 gives 6.3, and
                // the label shows (int)(0.15 * 100), which is 15 percent.
                double taxpercentage = orderSetupItems.getTax();
                double vat = taxpercentage * (grandTemp);
                tax.setText("(" + (int) (taxpercentage * 100) + "%)");
                taxTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + UtilityHelper.round(vat, 2));
                // The final total is rounded to two places before it is shown and stored.
                totalTruncated = grandTemp + vat;
                totalTruncated = UtilityHelper.round(totalTruncated, 2);
                orderTotal.setText(items.getBasketItems().get(0).getItemPriceUnit() + " " + totalTruncated);
                // setCheckOutEntity reads this value, and a zero here turns the order into a cash
                // order.
                this.total = totalTruncated;
            }
        }
    }

    /**
     * Validates, shows loading with the timeout, builds the body and posts addOrder. On success,
     * an online order stores the payment token and opens CardsDialog, while any other order clears
     * the basket and shows success 1.5 seconds later. A failure response is sent to a dialog
     * picked by the first error's code.
     */
    private void countinueToCheckOut() {
        if (ValidateCheckOut()) {
            loading = Dialogs.initLoadingDialog(CheckOutOrder.this);
            loading.show();
            handler.postDelayed(runnable, 10000);
            // setCheckOutEntity may switch the payment to cash when the total is zero, so
            // ISPAYMENTONLINE is read in the response only after this has run.
            RequestBody body = setCheckOutEntity();

            RetrofitClient.getInstance(CheckOutOrder.this).getAPIWorker().addOrder(
                    body,
                    GlobalConstants.AccessToken,
                    GlobalConstants.UserLanguageValue).enqueue(new Callback<AddOrderPayfortModel>() {
                @Override
                public void onResponse(Call<AddOrderPayfortModel> call, Response<AddOrderPayfortModel> response) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();

                    if (response.body() != null) {
                        Gson gsonBuilder = new GsonBuilder().setPrettyPrinting().create();
                        Log.e("CheckOut", gsonBuilder.toJson(response.body()));
                        if (response.body().getIsSucceeded()) {
                            if (ISPAYMENTONLINE) {
                                // The payment token is the HyperPay checkout id. Later cancel,
                                // failure and status calls send it back to the server. The saved
                                // cards dialog leads on to HyperPay, or cancels the payment.
                                CheckOutId = response.body().getPaymentToken();
                                // CardsDialog gets the full response; its choice comes back
                                // through OrderDialogClick, which starts the SDK checkout, or
                                // OrderDialogClickCancel, which cancels the payment.
                                new CardsDialog(CheckOutOrder.this, response.body(), CheckOutOrder.this).show();
                            } else {
                                // For cash or card orders the stored basket is cleared at once,
                                // and the success dialog follows after a 1500 ms delay on the main
                                // handler.
                                deleteOrderFromDataBase();
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loading != null)
                                            loading.dismiss();
                                        Dialogs.paymentOnlineSuccessDialog(CheckOutOrder.this);
                                    }
                                }, 1500);
                            }
                        } else {
                            handler.removeCallbacks(runnable);
                            if (loading != null)
                                loading.dismiss();
                            // Only the first error decides the dialog. Codes 37 and 47 both show
                            // the time dialog with the response's order possibility result,
                            // differing only in the boolean passed. Codes 38 and 48 reopen time
                            // selection, 45 shows the server's message, 46 shows the busy dialog,
                            // and any other code goes to the generic error dialog.
                            if (response.body().getErrors().get(0).getErrorCode() == 37) {
                                Dialogs.showTimeDialog(
                                        new WeakReference<>(CheckOutOrder.this),
                                        response.body().getOrderPossibilityResult(),
                                        true);
                            } else if (response.body().getErrors().get(0).getErrorCode() == 47) {
                                Dialogs.showTimeDialog(
                                        new WeakReference<>(CheckOutOrder.this),
                                        response.body().getOrderPossibilityResult(),
                                        false);
                            } else if (response.body().getErrors().get(0).getErrorCode() == 38 ||
                                    response.body().getErrors().get(0).getErrorCode() == 48) {
                                scheduledTimeNotAvailable();
                            } else if (response.body().getErrors().get(0).getErrorCode() == 45) {
                                Dialogs.notReceivingOrders(new WeakReference<>(CheckOutOrder.this),
                                        response.body().getErrors().get(0).getErrorMessage());
                            } else if (response.body().getErrors().get(0).getErrorCode() == 46) {
                                Dialogs.busyBrand(new WeakReference<>(CheckOutOrder.this));
                            } else
                                ErrorUtils.showErrorDialog(
                                        new WeakReference<>(CheckOutOrder.this),
                                        response.body().getErrors().get(0).getErrorCode(),
                                        response.body().getErrors().get(0).getErrorMessage());
                        }
                    } else {
                        // A missing body is handed to ErrorUtils.parseError before the timeout and
                        // loading dialog are cleared.
                        ErrorUtils.parseError(response, new WeakReference<>(CheckOutOrder.this));
                        handler.removeCallbacks(runnable);
                        if (loading != null)
                            loading.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<AddOrderPayfortModel> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    // A network failure shows a toast and leaves the basket and the screen as they
                    // were.
                    Toast.makeText(
                            CheckOutOrder.this,
                            getResources().getString(R.string.SomeWrong_st),
                            Toast.LENGTH_SHORT).show();

                    if (loading != null)
                        loading.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles three request codes: the address screen, whose result is ignored; the date
        // picker, 15; and the SDK checkout, hyperRequestResultCode.
        if (requestCode == AddNewAddressFlag) {

        } else if (requestCode == 15) {
            if (resultCode == Activity.RESULT_OK) {
                // The raw value is kept in StartDate for the order body; only the displayed copy
                // is reformatted below.
                StartDate = data.getStringExtra("StartDate");
                String DisplayDate = StartDate.replace("T", " ");
                // The display copy is parsed as yyyy-MM-dd HH:mm and printed as yyyy-MM-dd hh:mma
                // in the user's locale, so a 14:30 time shows as 02:30PM in an English locale. If
                // parsing fails, the string with T replaced by a space is shown as is.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                try {
                    Date parsedDate = format.parse(DisplayDate);
                    SimpleDateFormat print = new SimpleDateFormat("yyyy-MM-dd hh:mma", GlobalConstants.userLocale());
                    DisplayDate = print.format(parsedDate);
                } catch (ParseException pe) {
                    Log.e("ParseException", pe.toString());
                }

                // For Arabic the digits of the shown date are passed through
                // UtilityHelper.replaceArabicNumbers.
                if ("ar".equals(GlobalConstants.UserLanguage)) {
                    String arabicDate = UtilityHelper.replaceArabicNumbers(DisplayDate.replace("T", " "));

                    dateTimeTextView.setText(arabicDate);
                } else
                    dateTimeTextView.setText(DisplayDate.replace("T", " "));
            }
        } else if (requestCode == hyperRequestResultCode) {
            // The transaction is read from the SDK's result extra; when it is present its JSON
            // description replaces paymentTransactionPayment, which every later status or failure
            // call sends to the server.
            Transaction transaction = data.getParcelableExtra("com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_TRANSACTION");
            if (transaction != null) {
                paymentTransactionPayment = convertTransactionToString(transaction);
            }

            Log.e("Transaction", paymentTransactionPayment);
            // Checkout result codes: 100 = ok, 101 = canceled by user, 102 = error
            switch (resultCode) {
                case 100:
                    // ASYNC needs no step here; the status check for that case runs in onNewIntent
                    // when the redirect intent arrives.
                    if (transaction.getTransactionType() == TransactionType.ASYNC) {
                        // Waiting for Pending page
                    } else if (transaction.getTransactionType() == TransactionType.SYNC) {
                        // SYNC transactions are confirmed with the server straight away, using the
                        // checkout id from addOrder.
                        checkPaymentStatus(paymentTransactionPayment);
                    } else {
                        // A transaction type other than ASYNC or SYNC is reported as a failed
                        // payment along with the SDK log.
                        failedPayment(CheckOutId, paymentTransactionPayment);
                        Dialogs.paymentOnlineFailed(CheckOutOrder.this);
                    }
                    break;
                case 101:
                    cancelPayment(CheckOutId);
                    Dialogs.paymentOnlineFailed(CheckOutOrder.this);
                    break;
                case 102:
                    failedPayment(CheckOutId, paymentTransactionPayment);
                    Dialogs.paymentOnlineFailed(CheckOutOrder.this);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shown by ValidateCheckOut for PaymentType -1; after OK the payment card shakes.
     */
    private void noPaymentDialog() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.PaymentMethod_st))
                .content(getResources().getString(R.string.SelectPayment_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        YoYo.with(Techniques.Shake).playOn(PaymentCardView);
                    }
                })
                .show();
    }

    @Override
    public void onClickChangeQuantity(int position, int value) {
        // The spinner stays until the reload after the write reaches GetApp_db with a non-null
        // basket.
        progressBar.setVisibility(View.VISIBLE);
        changeQuantityOnDatabase(items.getBasketItems().get(position).getItemUniqueId(), value);
    }

    /**
     * Rewrites the stored basket with the new quantity and a recomputed ItemTotalPrice for the
     * matching ItemUniqueId. The write uses request code 15, so SetApp_db reloads the list and
     * totals. The read uses an anonymous callback, so this activity's GetApp_db only sees the
     * reload.
     */
    private void changeQuantityOnDatabase(final int itemUniqueId, final int value) {
        final JSONObject json = new JSONObject();
        GlobalConstants.db.GetApp("Basket",
                0,
                new DataBaseAble() {
                    @Override
                    public void GetApp_db(String key, String value2, int requestCode) {
                        if (value2 != null) {
                            if (requestCode == 0) {
                                try {
                                    JSONObject jsonBasketItems = new JSONObject(value2);
                                    JSONArray basketItems = jsonBasketItems.getJSONArray("BasketItems");

                                    for (int i = 0; i < basketItems.length(); i++) {
                                        JSONObject item = basketItems.getJSONObject(i);
                                        if (item.getInt("ItemUniqueId") == itemUniqueId) {
                                            item.put("ItemQuantity", value);

                                            // Items with options: (ItemPrice times the weight
                                            // factor plus the sum of option prices) times
                                            // quantity. Example: price 40 with weight 500 gives
                                            // 20, one option of 5 makes 25, and quantity 3 gives
                                            // 75.
                                            if (item.getBoolean("HasOptions")) {
                                                double totalPrice = item.getDouble("ItemPrice");
                                                // The weight factor is 1 when ItemWeight is absent,
                                                // 0 or 1, and weight / 1000 otherwise, the same rule
                                                // setCheckOutEntity uses for the Weight field.
                                                if (item.has("ItemWeight")) {
                                                    int itemWeight = Integer.parseInt(item.getString("ItemWeight"));
                                                    if (itemWeight > 0) {
                                                        double w = itemWeight;
                                                        if (w == 1) {

                                                        } else {
                                                            w = itemWeight / 1000.0F;
                                                        }

                                                        totalPrice *= w;
                                                    }
                                                }

                                                // Option prices are read from the lowercase keys
                                                // itemOptions and optionPrice and are added once per
                                                // unit, before the quantity multiplication.
                                                JSONArray options = item.getJSONArray("itemOptions");
                                                for (int i2 = 0; i2 < options.length(); i2++) {
                                                    JSONObject optionJson = options.getJSONObject(i2);
                                                    double optionPrice = optionJson.getDouble("optionPrice");
                                                    totalPrice += optionPrice;
                                                }
                                                double itemTotalPrice = totalPrice * value;
                                                item.put("ItemTotalPrice", itemTotalPrice);
                                            } else {
                                                // Items without options: ItemPrice times the weight
                                                // factor times quantity, so price 40 with weight 250
                                                // gives 10, and quantity 2 gives 20.
                                                double itemNormalPrice = item.getDouble("ItemPrice");
                                                if (item.has("ItemWeight")) {
                                                    int itemWeight = item.getInt("ItemWeight");
                                                    if (itemWeight > 0) {
                                                        double w = itemWeight;
                                                        if (w == 1) {

                                                        } else {
                                                            w = itemWeight / 1000.0F;
                                                        }

                                                        itemNormalPrice *= w;
                                                    }
                                                }
                                                double itemtotal = itemNormalPrice * value;
                                                item.put("ItemTotalPrice", itemtotal);
                                            }
                                        }
                                    }
                                    json.put("BasketItems", basketItems);
                                    // Written through GlobalConstants.db with request code 15,
                                    // which SetApp_db turns into a reload.
                                    GlobalConstants.db.SetApp("Basket", json.toString(), 15, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);

                                } catch (JSONException e) {
                                    Log.e("JSONException", e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void SetApp_db(String key, int requestCode) {

                    }

                    @Override
                    public void GetCache_db(String key, String value2, int requestCode) {

                    }

                    @Override
                    public void SetCache_db(String key, int requestCode) {

                    }
                }
                , apiHelper.App,
                apiHelper.Cache);
    }

    /**
     * Shown for error codes 38 and 48 from addOrder; after OK the date-time row is clicked so a
     * new time can be chosen.
     */
    private void scheduledTimeNotAvailable() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.TimeTitle_st))
                .content(getResources().getString(R.string.ScheduladNotAvailable_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        SelectDateTimeLayout.performClick();
                    }
                })
                .show();
    }

    /**
     * One-button notice with the TimeTitle_st title and the Error42_st text.
     */
    private void deliveryNotAvailableDialog() {
        new MaterialDialog.Builder(CheckOutOrder.this)
                .title(getResources().getString(R.string.TimeTitle_st))
                .content(getResources().getString(R.string.Error42_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Formats a start and end time given as HH:mm into "title: hh:mm suffix - hh:mm suffix"
     * followed by a newline, picking Morning_st or Evening_st for each end by its 24-hour value.
     * Example: 09:00 and 13:30 give the Morning_st suffix on 09:00 and the Evening_st suffix on
     * 01:30. A parse failure returns only the newline.
     */
    private String getTimeString(String startTime, String endTime, String title) {
        SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm");
        String str = "";
        try {
            Date start = inFormat.parse(startTime);
            Date end = inFormat.parse(endTime);
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(start);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(end);

            int StartHour = startCal.get(Calendar.HOUR_OF_DAY);
            int EndHour = endCal.get(Calendar.HOUR_OF_DAY);
            // Calendar.HOUR gives the 12-hour value from 0 to 11, and Locale.US keeps the
            // two-digit padding in ASCII digits whatever the device locale.
            String StartHourString = String.format(Locale.US, "%02d", startCal.get(Calendar.HOUR));
            String EndHourString = String.format(Locale.US, "%02d", endCal.get(Calendar.HOUR));

            String StartMinuteString = String.format(Locale.US, "%02d", startCal.get(Calendar.MINUTE));
            String EndMinuteString = String.format(Locale.US, "%02d", endCal.get(Calendar.MINUTE));
            // Both in the afternoon or evening, both in the morning, and morning to afternoon each
            // get their own pair of suffixes; any other combination, including an end hour of
            // exactly 12 after a morning start, takes the last branch.
            if (StartHour >= 12 && EndHour >= 12) {
                str = title + ": "
                        + StartHourString + ":" + StartMinuteString + " "
                        + getResources().getString(R.string.Evening_st) + " - "
                        + EndHourString + ":" + EndMinuteString + " "
                        + getResources().getString(R.string.Evening_st);

            } else if (StartHour < 12 && EndHour < 12) {
                str = title + ": "
                        + StartHourString + ":" + StartMinuteString + " "
                        + getResources().getString(R.string.Morning_st) + " - "
                        + EndHourString + ":" + EndMinuteString + " "
                        + getResources().getString(R.string.Morning_st);

            } else if (StartHour < 12 && EndHour > 12) {
                str = title + ": "
                        + StartHourString + ":" + StartMinuteString + " "
                        + getResources().getString(R.string.Morning_st) + " - "
                        + EndHourString + ":" + EndMinuteString + " "
                        + getResources().getString(R.string.Evening_st);
            } else {
                str = title + ": "
                        + StartHourString + ":" + StartMinuteString + " "
                        + getResources().getString(R.string.Evening_st) + " - "
                        + EndHourString + ":" + EndMinuteString + " "
                        + getResources().getString(R.string.Morning_st);
            }
        } catch (ParseException e) {
        }
        return str + "\n";
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so inflated views pass through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * ConnectService is started and bound on every start, and onStop unbinds it. binder arrives
     * asynchronously. startService can throw IllegalStateException when the app may not start
     * services, such as under background limits on newer Android. It is ignored here, and binder
     * stays as it was.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            //region Connect to service
            Intent serviceIntent = new Intent(this, ConnectService.class);
            startService(serviceIntent);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (IllegalStateException e) {
        }
        //endregion
    }

    /**
     * Lets go of the binding that onStart made. When onStart could not bind, there is none.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Starts the SDK checkout screen for the current CheckOutId. The binder must already be
     * connected from onStart. The activity is registered as transaction listener, and the result
     * arrives in onActivityResult under hyperRequestResultCode.
     */
    private void initHyperPay() {
        binder.addTransactionListener(this);
        //region Set checkout id + brands
        // Create a new checkoutSettings instance which specifies required parameters for checkout.
        Set<String> paymentBrands = new LinkedHashSet<String>();
        // A LinkedHashSet keeps the brands in the order added, VISA then MASTER.
        paymentBrands.add("VISA");
        paymentBrands.add("MASTER");
        // LIVE mode here matches the mode set in onServiceConnected.
        CheckoutSettings checkoutSettings = new CheckoutSettings(CheckOutId, paymentBrands, Connect.ProviderMode.LIVE);
        checkoutSettings.setLocale(GlobalConstants.UserLanguage);
        // The shopper result URL is where an ASYNC payment redirects; the app picks it up in
        // onNewIntent by its URL scheme.
        checkoutSettings.setShopperResultUrl(GlobalConstants.ShopperUrl);
        // PROMPT lets the SDK ask the shopper whether to store the card details.
        checkoutSettings.setStorePaymentDetailsMode(CheckoutStorePaymentDetailsMode.PROMPT);
        //endregion

        //region Start checkout activity
        Intent intent = new Intent(this, CheckoutActivity.class);
        intent.putExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_SETTINGS", checkoutSettings);
        // The settings travel under the SDK's own extra key, and the result comes back with
        // hyperRequestResultCode.
        startActivityForResult(intent, hyperRequestResultCode);
        //endregion
    }

    @Override
    public void OrderDialogClick(AddOrderPayfortModel addOrderPayfortModel, String cardNumber) {
        // Both arguments are ignored; the checkout uses the CheckOutId stored when addOrder
        // succeeded.
        initHyperPay();
    }

    @Override
    public void OrderDialogClickCancel(AddOrderPayfortModel addOrderPayfortModel, String cardNumber) {
        // Declining in CardsDialog tells the server to cancel the payment for the stored token.
        cancelPayment(CheckOutId);
    }

    /**
     * The SDK listener callbacks take no action; the payment outcome is read from the
     * CheckoutActivity result in onActivityResult instead.
     */
    @Override
    public void paymentConfigRequestSucceeded(CheckoutInfo checkoutInfo) {

    }

    @Override
    public void paymentConfigRequestFailed(PaymentError paymentError) {

    }

    @Override
    public void brandsValidationRequestSucceeded(BrandsValidation brandsValidation) {

    }

    @Override
    public void brandsValidationRequestFailed(PaymentError paymentError) {

    }

    @Override
    public void imagesRequestSucceeded(ImagesRequest imagesRequest) {

    }

    @Override
    public void imagesRequestFailed() {

    }

    @Override
    public void transactionCompleted(Transaction transaction) {

    }

    @Override
    public void transactionFailed(Transaction transaction, PaymentError paymentError) {

    }

    /**
     * Turns an SDK transaction into JSON text for the server: TransactionType as ASYNC, SYNC,
     * Empty or Null, the checkout id, shopper result URL and brand, and four shopper custom
     * parameters under "CustomeParams". Instead of throwing, it returns a short text with the
     * exception message.
     */
    private String convertTransactionToString(Transaction transaction) {
        JSONObject stringTransaction, CustomParams;
        try {
            stringTransaction = new JSONObject();
            CustomParams = new JSONObject();

            // A missing type gives "Null", and a type other than ASYNC or SYNC gives "Empty".
            if (transaction.getTransactionType() != null) {
                if (transaction.getTransactionType() == TransactionType.ASYNC) {
                    stringTransaction.put("TransactionType", "ASYNC");
                } else if (transaction.getTransactionType() == TransactionType.SYNC) {
                    stringTransaction.put("TransactionType", "SYNC");
                } else {
                    stringTransaction.put("TransactionType", "Empty");
                }
            } else {
                stringTransaction.put("TransactionType", "Null");
            }
            if (transaction.getPaymentParams() != null) {
                stringTransaction.put("PaymentCheckOutId", transaction.getPaymentParams().getCheckoutId());
                stringTransaction.put("ShopperResultUrl", transaction.getPaymentParams().getShopperResultUrl());
                stringTransaction.put("PaymentBrand", transaction.getPaymentParams().getPaymentBrand());
                // The custom parameters are read from the request map by their full
                // customParameters[...] keys. org.json drops a key whose value is null, so a
                // missing parameter leaves its key out.
                CustomParams.put("SHOPPER_OS", transaction.getPaymentParams().getParamsForRequest().get("customParameters[SHOPPER_OS]"));
                CustomParams.put("SHOPPER_MSDKIntegrationType", transaction.getPaymentParams().getParamsForRequest().get("customParameters[SHOPPER_MSDKIntegrationType]"));
                CustomParams.put("SHOPPER_MSDKVersion", transaction.getPaymentParams().getParamsForRequest().get("customParameters[SHOPPER_MSDKVersion]"));
                CustomParams.put("SHOPPER_device", transaction.getPaymentParams().getParamsForRequest().get("customParameters[SHOPPER_device]"));

            }
            // The custom parameters object is added even when the transaction has no payment
            // params, in which case it is empty.
            stringTransaction.put("CustomeParams", CustomParams);
            return stringTransaction.toString();
        } catch (JSONException e) {
            // JSON errors and any other exception, such as a null from the SDK objects, come back
            // as text prefixed with the exception message, so the caller always gets a string.
            return "ExceptionInConvert" + e.getMessage();
        } catch (Exception e) {
            return "Exception e2" + e.getMessage();
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Handles the redirect after an ASYNC payment. getScheme comes from the intent data, so a
        // non-null scheme means getData is non-null on the next line.
        if (newIntent.getScheme() != null && newIntent.getScheme().equals("denizspa")) {
            // The redirect's "id" query parameter replaces CheckOutId before the status check
            // sends it.
            this.CheckOutId = newIntent.getData().getQueryParameter("id");
            checkPaymentStatus(paymentTransactionPayment);
        }
    }

    /**
     * Asks the server for the payment status of CheckOutId, sending the SDK transaction text,
     * under loading and the shared timeout. Data values pick the outcome: 0, 3, 4 and 5 show the
     * failed dialog, 1 shows pending and 2 shows success. A body with IsSucceeded false or another
     * value shows nothing.
     */
    private void checkPaymentStatus(String mobileSDKResponse) {
        loading = Dialogs.initLoadingDialog(CheckOutOrder.this);
        loading.show();
        handler.postDelayed(runnable, 10000);
        // A null body from setCheckPaymentEntity is passed on unchanged.
        RequestBody body = setCheckPaymentEntity(CheckOutId, mobileSDKResponse);
        RetrofitClient.getInstance(CheckOutOrder.this).getAPIWorker().getOrderPaymentStatus(
                body,
                GlobalConstants.AccessToken,
                GlobalConstants.UserLanguageValue
        ).enqueue(new Callback<DataIntResponse>() {
            @Override
            public void onResponse(Call<DataIntResponse> call, Response<DataIntResponse> response) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
                if (response.body() != null) {
                    if (response.body().getIsSucceeded()) {
                        int orderStatus = response.body().getData();
                        switch (orderStatus) {
                            case 0:
                            case 3:
                            case 4:
                            case 5:
                                Dialogs.paymentOnlineFailed(CheckOutOrder.this);
                                break;
                            // Pending and success both clear the stored basket; the failed
                            // outcomes leave it, so the order can be tried again.
                            case 1:
                                deleteOrderFromDataBase();
                                Dialogs.paymentOnlinePending(CheckOutOrder.this);
                                break;
                            case 2:
                                deleteOrderFromDataBase();
                                Dialogs.paymentOnlineSuccessDialog(CheckOutOrder.this);
                                break;
                        }
                    }
                } else {
                    // A missing body or a network failure both show the failed payment dialog.
                    Dialogs.paymentOnlineFailed(CheckOutOrder.this);
                }
            }

            @Override
            public void onFailure(Call<DataIntResponse> call, Throwable t) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
                Dialogs.paymentOnlineFailed(CheckOutOrder.this);
            }
        });
    }

    /**
     * Tells the server to cancel the payment for the given token. The result only closes the
     * loading dialog and timeout; callers show their own messages.
     */
    private void cancelPayment(String paymentToken) {
        loading = Dialogs.initLoadingDialog(CheckOutOrder.this);
        loading.show();
        handler.postDelayed(runnable, 10000);
        RetrofitClient.getInstance(CheckOutOrder.this).getAPIWorker().cancelOrderPayment(
                paymentToken,
                GlobalConstants.AccessToken,
                GlobalConstants.UserLanguageValue
        ).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
            }
        });
    }

    /**
     * Reports a failed payment with its token and the SDK transaction text. As with cancelPayment,
     * the response only dismisses loading; onActivityResult shows the failed dialog itself.
     */
    private void failedPayment(String paymentToken, String mobileSdkLog) {
        loading = Dialogs.initLoadingDialog(CheckOutOrder.this);
        loading.show();
        handler.postDelayed(runnable, 10000);
        RequestBody body = setFailedPaymentEntity(paymentToken, mobileSdkLog);
        RetrofitClient.getInstance(CheckOutOrder.this).getAPIWorker().failedPayment(
                body,
                GlobalConstants.AccessToken,
                GlobalConstants.UserLanguageValue
        ).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
            }
        });
    }

    /**
     * Body for failedPayment: {"PaymentToken": token, "MobileSDKLog": log}. Returns null if the
     * JSON cannot be built.
     */
    private RequestBody setFailedPaymentEntity(String paymentToken, String mobileSdkLog) {
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("PaymentToken", paymentToken);
            jsonObject.put("MobileSDKLog", mobileSdkLog);

            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Body for checkPaymentStatus: {"PaymentToken": token, "MobileSDKResponse": response text}.
     * Returns null if the JSON cannot be built.
     */
    private RequestBody setCheckPaymentEntity(String paymentToken, String mobileSdkResponse) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("PaymentToken", paymentToken);
            jsonObject.put("MobileSDKResponse", mobileSdkResponse);
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
