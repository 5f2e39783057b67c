/*
 * Lets the user set up one service and add it to the stored basket. onCreate reads the title,
 * image and ordering flag from the intent, then fetches the product; showProduct builds one check
 * box per option and the first total. Quantity, ticked boxes and the chosen date feed total() and
 * basketEntry. Picking a date fetches that date's free slots from a second service, and tapping a
 * row marks that slot selected. addToBasket checks the product, the order status, the gift number
 * and the slot before handing a JSON entry to BasketHelper, passing this activity as the
 * DataBaseAble whose SetApp_db closes the screen.
 */
package com.torremex.www.denizspa.addToBasket;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.torremex.www.denizspa.BaseBlackActivity;
import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.SignUp;
import com.torremex.www.denizspa.adapters.TimeSlotsAdapter;
import com.torremex.www.denizspa.database.DataBaseAble;
import com.torremex.www.denizspa.items.AddToBasketNetworkItems;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.restful.ServerCallback;
import com.torremex.www.denizspa.restful.deniztimes.DenizClient;
import com.torremex.www.denizspa.restful.deniztimes.DenizTimeModel;
import com.torremex.www.denizspa.utils.BasketHelper;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One service, opened with "Title", "id", "UrlImage" and "HasOnlineOrdering": its options, the
 * quantity, for whom, and a free time slot on a chosen date, then added to the stored basket.
 */
public class AddToBasketActivity extends BaseBlackActivity implements DataBaseAble {

    /**
     * The upper bound checked by changeQuantity, so a Plus tap at this value changes nothing.
     */
    private static final int MAX_QUANTITY = 29;

    private ImageView productImage;
    private TextView productName, productDescription, productPrice, quantityText, dateText, noSlotsText, totalText;
    private LinearLayout optionsLayout, orderLayout;
    private RadioGroup forWhomGroup;
    private EditText giftNumber, instructions;
    private RecyclerView timeSlotsRecycler;
    private Button addButton;

    /**
     * Null until getProductDetails answers; showTotal and addToBasket do nothing while it is null.
     */
    private AddToBasketNetworkItems.Product product;
    /**
     * One box per option, in the server's order, each tagged with its OptionItem so chosenOptions
     * can read the option back from the box.
     */
    private final List<CheckBox> optionBoxes = new ArrayList<>();
    /**
     * The list slotsAdapter draws. It is cleared and refilled in place, so the adapter keeps the
     * same reference and notifyDataSetChanged is enough.
     */
    private final List<DenizTimeModel.Datum> slots = new ArrayList<>();
    private TimeSlotsAdapter slotsAdapter;
    /**
     * Starts at 1 and only changes through changeQuantity, which keeps it in range.
     */
    private int quantity = 1;
    /**
     * The chosen date as yyyy-MM-dd, or null until one is chosen.
     */
    private String date;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated by this activity pass
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_basket);
        initBackToolBar(R.string.AddToBasket_st);
        // Replaces the default title set by initBackToolBar with the intent's "Title".
        getSupportActionBar().setTitle(getIntent().getStringExtra("Title"));
        // Must run before anything below touches a view field.
        initControls();
        String imageUrl = getIntent().getStringExtra("UrlImage");
        // The image is loaded only when a non-empty URL is given; otherwise the view keeps what
        // the layout gives it.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.get().load(imageUrl).placeholder(R.drawable.long_place_holder).fit().into(productImage);
        }
        // The extra defaults to false, so ordering stays hidden unless the caller sets it to true.
        // noSlotsText is reused for the message, and the product is still fetched.
        if (!getIntent().getBooleanExtra("HasOnlineOrdering", false)) {
            orderLayout.setVisibility(View.GONE);
            noSlotsText.setText(R.string.NoOnlineOrdering_st);
            noSlotsText.setVisibility(View.VISIBLE);
        }
        // Details are only requested when isConnectedDialog returns true. Otherwise product stays
        // null, and the add button and the total do nothing.
        if (Dialogs.isConnectedDialog(this, true)) {
            // A missing "id" extra sends 0.
            getProductDetails(getIntent().getIntExtra("id", 0));
        }
    }

    private void initControls() {
        productImage = findViewById(R.id.productImage);
        productName = findViewById(R.id.productName);
        productDescription = findViewById(R.id.productDescription);
        productPrice = findViewById(R.id.productPrice);
        optionsLayout = findViewById(R.id.optionsLayout);
        orderLayout = findViewById(R.id.orderLayout);
        quantityText = findViewById(R.id.quantityText);
        forWhomGroup = findViewById(R.id.forWhomGroup);
        giftNumber = findViewById(R.id.giftNumber);
        instructions = findViewById(R.id.instructions);
        dateText = findViewById(R.id.dateText);
        noSlotsText = findViewById(R.id.noSlotsText);
        timeSlotsRecycler = findViewById(R.id.timeSlotsRecycler);
        totalText = findViewById(R.id.totalText);
        addButton = findViewById(R.id.addButton);

        // Plus and Minus pass the candidate value. changeQuantity rejects 0 and 30, so the count
        // stops at 1 and 29.
        findViewById(R.id.Plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQuantity(quantity + 1);
            }
        });
        findViewById(R.id.Minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQuantity(quantity - 1);
            }
        });
        // The gift number field shows only while the gift radio button is checked.
        forWhomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                giftNumber.setVisibility(checkedId == R.id.giftRadio ? View.VISIBLE : View.GONE);
            }
        });
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });
        slotsAdapter = new TimeSlotsAdapter(slots);
        // Horizontal list, with slots laid out left to right.
        timeSlotsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        timeSlotsRecycler.setAdapter(slotsAdapter);
        // The adapter leaves taps to its owner: each slot's row selects that slot alone.
        timeSlotsRecycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at tap time, so a recycled row reports its
                        // current slot. NO_POSITION, given for a row being removed, is ignored by
                        // selectSlot.
                        selectSlot(timeSlotsRecycler.getChildAdapterPosition(view));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToBasket();
            }
        });
    }

    private void getProductDetails(int productId) {
        // Asks in the user's language from GlobalConstants. Null is passed where BranchDetails
        // passes its progress bar.
        RetrofitClient.getInstance(this).getAPIWorker().getProductFullDetails(productId, GlobalConstants.UserLanguageValue)
                .enqueue(new ServerCallback<AddToBasketNetworkItems>(this, null) {
                    @Override
                    public void onSucceeded(AddToBasketNetworkItems body) {
                        showProduct(body.getData());
                    }
                });
    }

    private void showProduct(AddToBasketNetworkItems.Product product) {
        // The product is stored first, because showTotal at the end reads it.
        this.product = product;
        productName.setText(product.getName());
        productDescription.setText(product.getDescription());
        productPrice.setText(product.getCurrencyAbbreviation() + " " + product.getPrice());
        // Null when the answer has no options. Then no boxes are added, and the total is the price
        // times the quantity.
        if (product.getProductOptionItems() != null) {
            for (AddToBasketNetworkItems.OptionItem option : product.getProductOptionItems()) {
                CheckBox box = new CheckBox(this);
                // The label is OptionWithPrice_st, filled with the option name, the currency and
                // the option price.
                box.setText(getString(R.string.OptionWithPrice_st, option.getName(), product.getCurrencyAbbreviation(), option.getPrice()));
                box.setTag(option);
                // Each tick or untick recomputes the total from the current box states.
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTotal();
                    }
                });
                optionsLayout.addView(box);
                optionBoxes.add(box);
            }
        }
        // First total. Quantity changes made before the product arrived were kept, but showTotal
        // skipped them.
        showTotal();
    }

    /**
     * Quantities run from 1 to 29, as in the basket.
     */
    private void changeQuantity(int value) {
        // For example, at quantity 29 a Plus tap calls this with 30, which returns here and leaves
        // the text and total unchanged.
        if (value < 1 || value > MAX_QUANTITY) {
            return;
        }
        quantity = value;
        quantityText.setText(String.valueOf(quantity));
        showTotal();
    }

    /**
     * The price of one, options included, times the quantity.
     */
    private double total() {
        // Needs product to be set; both callers run only after that check. Example: price 10.5,
        // ticked options 2 and 1.25, quantity 3 give a unit of 13.75 and a total of 41.25 before
        // UtilityHelper.round is applied with 2.
        double unit = product.getPrice();
        for (AddToBasketNetworkItems.OptionItem option : chosenOptions()) {
            unit += option.getPrice();
        }
        return UtilityHelper.round(unit * quantity, 2);
    }

    private List<AddToBasketNetworkItems.OptionItem> chosenOptions() {
        // Rebuilt from the boxes on each call, in box order, so it always matches what is ticked.
        List<AddToBasketNetworkItems.OptionItem> chosen = new ArrayList<>();
        for (CheckBox box : optionBoxes) {
            if (box.isChecked()) {
                chosen.add((AddToBasketNetworkItems.OptionItem) box.getTag());
            }
        }
        return chosen;
    }

    private void showTotal() {
        if (product != null) {
            // Formatted through Total_st with the currency and the rounded total.
            totalText.setText(getString(R.string.Total_st, product.getCurrencyAbbreviation(), total()));
        }
    }

    private void pickDate() {
        // The picker opens on today's date.
        Calendar today = Calendar.getInstance();
        DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, hence month + 1. Locale.US keeps Western digits,
                // and %02d pads, so month 0, day 5 becomes "-01-05".
                date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                dateText.setText(date);
                getTimeSlots();
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // A minimum one second before now blocks days before today while leaving today selectable.
        picker.getDatePicker().setMinDate(today.getTimeInMillis() - 1000);
        picker.show();
    }

    /**
     * The chosen date's free slots for this service; any earlier choice of slot is dropped.
     */
    private void getTimeSlots() {
        // The old slots and any selection vanish at once. A later add finds no selected slot until
        // a new one is tapped.
        slots.clear();
        slotsAdapter.notifyDataSetChanged();
        noSlotsText.setVisibility(View.GONE);
        // The service id goes as a string, "0" when the extra is missing, with the API key from
        // DenizClient.
        DenizClient.getDenizAPI().getAvailableTimes(date, "" + getIntent().getIntExtra("id", 0), DenizClient.API_KEY)
                .enqueue(new Callback<DenizTimeModel>() {
                    @Override
                    public void onResponse(Call<DenizTimeModel> call, Response<DenizTimeModel> response) {
                        // A missing body or data list leaves the list empty, so the "no free
                        // slots" text is shown.
                        if (response.body() != null && response.body().getData() != null) {
                            slots.addAll(response.body().getData());
                        }
                        slotsAdapter.notifyDataSetChanged();
                        noSlotsText.setText(R.string.NoFreeSlots_st);
                        noSlotsText.setVisibility(slots.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Call<DenizTimeModel> call, Throwable t) {
                        // On failure only a toast appears; the list stays empty and noSlotsText
                        // stays hidden.
                        UtilityHelper.showToast(AddToBasketActivity.this, getString(R.string.SomeWrong_st));
                    }
                });
    }

    private void selectSlot(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // After this loop exactly one slot is selected. The flag lives on the Datum itself, where
        // the adapter and selectedSlot both read it.
        for (int i = 0; i < slots.size(); i++) {
            slots.get(i).setSelected(i == position);
        }
        slotsAdapter.notifyDataSetChanged();
    }

    private DenizTimeModel.Datum selectedSlot() {
        for (DenizTimeModel.Datum slot : slots) {
            if (slot.isSelected()) {
                return slot;
            }
        }
        // Null when no slot was tapped since the last date change.
        return null;
    }

    private void addToBasket() {
        // Does nothing until the product details have arrived.
        if (product == null) {
            return;
        }
        if (!GlobalConstants.canOrder) {
            // The dialog shows the text from GlobalConstants.canOrderDesc.
            Dialogs.notReceivingOrders(new WeakReference<Context>(this), GlobalConstants.canOrderDesc);
            return;
        }
        // Any state other than the gift button checked, including no button checked, counts as for
        // self.
        boolean forSelf = forWhomGroup.getCheckedRadioButtonId() != R.id.giftRadio;
        String mobile = giftNumber.getText().toString().trim();
        // Only the trimmed length is checked, against SignUp.MIN_NUMBER_LENGTH, and only for
        // gifts.
        if (!forSelf && mobile.length() < SignUp.MIN_NUMBER_LENGTH) {
            giftNumber.setError(getString(R.string.InvalidMobileNumber_st));
            return;
        }
        DenizTimeModel.Datum slot = selectedSlot();
        if (slot == null) {
            UtilityHelper.showToast(this, getString(R.string.ChooseTimeSlot_st));
            return;
        }
        try {
            // For self the stored number is "". The reservation is the date, a space and the
            // slot's time.
            BasketHelper.addToBasket(basketEntry(forSelf ? "" : mobile, forSelf, date + " " + slot.getTime()), this, this, 0);
        } catch (JSONException e) {
        }
    }

    /**
     * One basket entry, under the keys and types that the basket's readers use.
     */
    private JSONObject basketEntry(String mobile, boolean forSelf, String reserveDateTime) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("ItemId", product.getId());
        item.put("ItemLabel", product.getLabel());
        item.put("ItemName", product.getName());
        item.put("ItemCategoryId", product.getCategoryId());
        item.put("ItemURL", product.getImageUrl());
        item.put("ItemPrice", product.getPrice());
        item.put("ItemPriceId", product.getPriceId());
        item.put("ItemPriceUnit", product.getCurrencyAbbreviation());
        item.put("ItemBrandId", 1);
        item.put("ItemBrandName", "Example Brand");
        item.put("ItemPriceName", product.getPriceName());
        item.put("ForSelf", forSelf);
        item.put("GiftedMobileNumber", mobile);
        item.put("ItemWeight", 0);
        item.put("ItemInstructions", instructions.getText().toString().trim());
        item.put("ItemQuantity", quantity);
        // Masking with Integer.MAX_VALUE clears the sign bit, so the id is the low 31 bits of
        // nanoTime and never negative.
        item.put("ItemUniqueId", (int) (System.nanoTime() & Integer.MAX_VALUE));
        JSONArray options = new JSONArray();
        for (AddToBasketNetworkItems.OptionItem option : chosenOptions()) {
            JSONObject optionJson = new JSONObject();
            optionJson.put("optionId", option.getId());
            optionJson.put("optionPrice", option.getPrice());
            optionJson.put("optionName", option.getName());
            // The option's own id is stored as optionId, and the option it belongs to as
            // optionParentId.
            optionJson.put("optionParentId", option.getOptionId());
            options.put(optionJson);
        }
        // True only when at least one box is ticked.
        item.put("HasOptions", options.length() > 0);
        item.put("itemOptions", options);
        // The same rounded total the screen shows, with options and quantity included.
        item.put("ItemTotalPrice", total());
        item.put("ReserveDateTime", reserveDateTime);
        return item;
    }

    @Override
    public void SetApp_db(String key, int ERROR_KEY) {
        UtilityHelper.showToast(this, getString(R.string.AddedToBasket_st));
        finish();
    }

    @Override
    public void GetApp_db(String key, String result, int ERROR_KEY) {
    }

    @Override
    public void SetCache_db(String key, int ERROR_KEY) {
    }

    @Override
    public void GetCache_db(String cacheKey, String result, int ERROR_KEY) {
    }
}
