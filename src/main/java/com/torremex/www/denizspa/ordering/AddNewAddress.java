/*
 * A form screen that collects a new delivery address and posts it to the server. onCreate builds
 * the UI, starts an asynchronous load of the city list and wires three listeners. The map icon and
 * the area field each open a picker, and the picker's result comes back through onActivityResult
 * into latitude, longitude and AreaId. Picking a city sets CityId and always clears AreaId, so an
 * area can only belong to the current city. Save runs validateControls, builds a JSON body from
 * the fields and posts it; on success the screen returns RESULT_OK to its caller and closes.
 */
package com.torremex.www.denizspa.ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.denizspa.AreaActivity;
import com.torremex.www.denizspa.BaseBlackActivity;
import com.torremex.www.denizspa.R;
import com.torremex.www.denizspa.items.CityItems;
import com.torremex.www.denizspa.items.DataResponse;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.utils.Bungee;
import com.torremex.www.denizspa.utils.CustomExceptionHandler;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UiConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewAddress extends BaseBlackActivity {
    /**
     * Controls
     */
    private EditText BuildingNom,FloorNom,ApartmentNom,AreaEditText;
    private EditText addressName, addressDetails;
    private MaterialSpinner CitySpinner;
    private Button saveButton;
    private ScrollView scrollview;
    private ArrayAdapter<String> cityAdapter;
    private ImageView MapImageView,notification,basket;
    /**
     * Request codes that let onActivityResult tell the map result (1) from the area result (5).
     */
    private int PLACE_PICKER_REQUEST = 1,areaFlag=5;
    private TextView AddressTextView;
    /**
     * Empty strings mean "not chosen yet". validateControls tests for "" and not for null.
     */
    private String latitude = "", longitude = "", GlobalAddress,AreaId="";

    /**
     * Class level
     */
    private CityItems cityItems;
    /**
     * Index 0 holds the prompt text, so spinner position p maps to city p-1 in cityItems.
     */
    private ArrayList<String> cityNames;
    /**
     * "" means no city is selected. The area picker and validation both check for it.
     */
    private String CityId = "";

    public AddNewAddress() {
        cityNames = new ArrayList<>();
        CityId = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run first: the listeners below are set on views that initControls finds.
        super.onCreate(savedInstanceState);
        initUI();
        initCitySpinner();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first invalid field validation returns false, and the request is never
                // built.
                if (!validateControls())
                    return;
                RequestBody entity = setAddressEntity();
                if (Dialogs.isConnectedDialog(AddNewAddress.this, false)) {
                    // One tap sends one address: the button waits for the answer.
                    saveButton.setEnabled(false);
                    RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().addNewAddress(entity, GlobalConstants.AccessToken,GlobalConstants.UserLanguageValue).enqueue(new Callback<DataResponse>() {
                        @Override
                        public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                            // Re-enabled before the body is read, so the button works again on
                            // every kind of reply.
                            saveButton.setEnabled(true);
                            // Retrofit gives a null body for a non-2xx reply. In that case the
                            // user sees nothing beyond the button being enabled again.
                            if (response.body() != null) {
                                DataResponse dataResponse = response.body();
                                if (dataResponse == null)
                                    return;
                                if (dataResponse.getIsSucceeded()) {
                                    // RESULT_OK tells the starting activity that an address was
                                    // added.
                                    setResult(Activity.RESULT_OK); finish();
                                } else {
                                    Toast.makeText(AddNewAddress.this, getResources().getString(R.string.Pleasecompletetherequiredfields_st), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<DataResponse> call, Throwable t) {
                            saveButton.setEnabled(true);
                            Toast.makeText(AddNewAddress.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        MapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddNewAddress.this, MapActivity.class);
                // If a MapActivity is already in the task, it is brought to the front rather than
                // a new one being created.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, PLACE_PICKER_REQUEST);

            }
        });

        // add click listener to it
        AreaEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The area list is looked up by city, so with no city the city spinner is shaken
                // and scrolled to instead.
                if (CityId.matches("")) {
                    YoYo.with(Techniques.Shake).playOn(CitySpinner);
                    focusOnView(CitySpinner);
                } else {
                    Intent intent = new Intent(AddNewAddress.this, AreaActivity.class);
                    intent.putExtra("CityId",CityId);
                    startActivityForResult(intent, areaFlag);
                }
            }
        });
    }

    /**
     * Result of
     * ic_location_pin and area activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result data is read only when resultCode is RESULT_OK, so a cancelled picker leaves
        // the earlier values in place.
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                latitude = data.getStringExtra("Latitude");
                longitude = data.getStringExtra("Longitude");
                GlobalAddress = data.getStringExtra("GlobalAddress");
                // The picked address fills both the editable details field and the display label,
                // and the user may then edit the field.
                addressDetails.setText(GlobalAddress);
                AddressTextView.setText(GlobalAddress);
            }
        } else if (requestCode == areaFlag) {
            if (resultCode == RESULT_OK) {
                // Only AreaId goes into the request; the area name is just shown in the field.
                AreaId = data.getStringExtra("AreaId");
                AreaEditText.setText(data.getStringExtra("AreaName"));
            }
        }
    }

    /**
     * initiate Input methods
     */
    private void initUI() {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The default uncaught exception handler is process-wide, so it replaces any handler
        // installed earlier, for all threads.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), AddNewAddress.class, "AddNewAddress"));
        // Must come before initControls, because findViewById needs the inflated layout.
        setContentView(R.layout.activity_add_new_address);
        initControls();
        initDrawableMenu();
        // Shows the menu icon as an arrow. The navigation click below finishes the screen without
        // the transition that onBackPressed applies.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.AddNewAddress_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        notification.setVisibility(View.GONE);
    }

    /**
     * call findViewByID, set-up color and events
     */
    private void initControls() {
        addressName = findViewById(R.id.addressName);
        addressDetails = findViewById(R.id.addressDetails);
        CitySpinner = findViewById(R.id.CitySpinner);
        scrollview = findViewById(R.id.scrollview);
        saveButton = findViewById(R.id.saveButton);
        // Assigns the inherited toolbar field, which the navigation listener in initUI relies on.
        toolbar = findViewById(R.id.toolbar);
        notification = findViewById(R.id.notification);
        AddressTextView = findViewById(R.id.AddressTextView);
        MapImageView = findViewById(R.id.MapImageView); BuildingNom= findViewById(R.id.BuildingNom);
        FloorNom= findViewById(R.id.FloorNom);        ApartmentNom= findViewById(R.id.ApartmentNom);
        AreaEditText= findViewById(R.id.AreaEditText);
        basket = findViewById(R.id.basket); basket.setVisibility(View.GONE);
        //set-up color

        UtilityHelper.tintWidget(addressName, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(addressDetails, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(BuildingNom, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(FloorNom, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(ApartmentNom, UiConstants.Colors.colorBlack);
        UtilityHelper.tintWidget(AreaEditText, UiConstants.Colors.colorBlack);
    }


    /**
     * fetch city spinner data
     */
    private void initCitySpinner() {
        // The city list loads asynchronously. The spinner has no adapter until the response
        // arrives, and a failed call offers to ask again.
        final String countryId = "113";
        // The country id is fixed, so the spinner always lists the cities of that one country.
        RetrofitClient.getInstance(getApplicationContext()).getAPIWorker().getAddressCities(countryId,GlobalConstants.UserLanguageValue).enqueue(new Callback<CityItems>() {
            @Override
            public void onResponse(Call<CityItems> call, Response<CityItems> response) {
                // A null body is treated the same as a network failure and offers a retry.
                if (response.body() != null) {
                    cityItems = response.body();
                    if (cityItems != null) {
                        setCityAdapterList();
                    }
                } else {
                    citiesFailedDialog();
                }
            }

            @Override
            public void onFailure(Call<CityItems> call, Throwable t) {
                citiesFailedDialog();
            }
        });
    }

    /**
     * A city is required, so OK asks for the cities again. Back only closes the offer, so a user
     * who is offline can still leave the screen.
     */
    private void citiesFailedDialog() {
        Dialogs.message(AddNewAddress.this, R.string.Opps_st, getResources().getString(R.string.SomeWrong_st))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        initCitySpinner();
                    }
                })
                .show();
    }

    /**
     * set city spinner data
     */
    private void setCityAdapterList() {
        // With a null city list the spinner gets no adapter, yet setSelection(0) below still runs.
        if (cityItems.getCitiesList() != null) {
            // Clearing first keeps the names from being added twice if this runs again.
            if (cityNames != null)
                cityNames.clear();
            int count = cityItems.getCitiesList().size();
            for (int index = 0; index < count; index++) {
                cityNames.add(cityItems.getCitiesList().get(index).getName());
            }
            // The prompt is inserted after the cities are added, which shifts every city up by one
            // position.
            cityNames.add(0, getResources().getString(R.string.City_st));
            cityAdapter = setSpinner(this, cityAdapter, cityNames, CitySpinner);
            CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Positions -1 and 0 both mean no real city. Every branch clears the area, so
                    // a stale area can't be sent with a new city.
                    if (i == -1) {
                        CityId = "";
                        AreaId = "";
                        AreaEditText.setText("");
                    } else {
                        if (i == 0) {
                            CityId = "";
                            AreaId = "";
                            AreaEditText.setText("");
                        } else {
                            // Example: picking the third entry gives position 3, which reads
                            // getCitiesList().get(2), and its id becomes a string such as "17".
                            CityId = cityItems.getCitiesList().get(CitySpinner.getSelectedItemPosition() - 1).getId() + "";
                            AreaId = "";
                            AreaEditText.setText("");

                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    CityId = "";
                    AreaId = "";
                    AreaEditText.setText("");

                }
            });
        }
        // Starts on the prompt entry, so CityId stays "" until the user picks a city.
        CitySpinner.setSelection(0);
    }

    /**
     * fetch generic Spinner
     */
    private ArrayAdapter<String> setSpinner(Activity contextObject, ArrayAdapter<String> adapter, ArrayList<String> names, MaterialSpinner Spinner) {
        // The passed-in adapter is replaced, not reused; the caller must store the returned one.
        adapter = new ArrayAdapter<String>(contextObject, R.layout.spinner_item2, names);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        Spinner.setAdapter(adapter);
        Spinner.setError(null);
        return adapter;
    }

    /**
     * validate Inputs Controls
     */
    private boolean validateControls() {

        // Reset errors.
        addressName.setError(null);
        addressDetails.setError(null);
        BuildingNom.setError(null);
        FloorNom.setError(null);
        ApartmentNom.setError(null);


        addressName.clearFocus();
        addressDetails.clearFocus();
        BuildingNom.clearFocus();
        FloorNom.clearFocus();
        ApartmentNom.clearFocus();


        // The location check runs first. Scrolling to the top, where the map icon sits, is posted
        // so it runs after the current UI work.
        if (latitude.matches("") || longitude.matches("")) {
            YoYo.with(Techniques.Shake).playOn(MapImageView);
            new Handler().post(new Runnable() {
                public void run() {
                    scrollview.scrollTo(0, 0);
                }
            });
            return false;
        }
        // Check for a valid address.
        if (addressName.getText().toString().trim().length() < 3) {
            addressName.setError(getResources().getString(R.string.minumumAdressChar_st));
            YoYo.with(Techniques.Shake).playOn(addressName);
            focusOnView(addressName);
            addressName.requestFocus();
            return false;
        }
        // City and area show no error text; the shake and scroll are the only cue.
        if (CityId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(CitySpinner);
            focusOnView(CitySpinner);
            return false;
        }
        if (AreaId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(AreaEditText);
            focusOnView(AreaEditText);
            return false;
        }
        // Check for a valid BuildingNom.
        if (BuildingNom.getText().toString().trim().length() < 1) {
            BuildingNom.setError(getResources().getString(R.string.minimumBuildingNumber_st));
            YoYo.with(Techniques.Shake).playOn(BuildingNom);
            focusOnView(BuildingNom);
            BuildingNom.requestFocus();
            return false;
        }
        // "12 Main St" trims to exactly 10 characters and passes; 9 fails.
        if (addressDetails.getText().toString().trim().length() < 10) {
            addressDetails.setError(getResources().getString(R.string.minumumAdressDeatialsChar_st));
            YoYo.with(Techniques.Shake).playOn(addressDetails);
            focusOnView(addressDetails);
            addressDetails.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Scroll to field
     */
    private final void focusOnView(View view) {
        // Posted so the scroll uses laid-out positions. It stops 30 pixels above the view's bottom
        // edge, which is measured in its parent's coordinates.
        new Handler().post(new Runnable() {
            public void run() {
                scrollview.smoothScrollTo(0, view.getBottom() - 30);
            }
        });
    }

    /**
     * build the add address request body
     *
     */
    private RequestBody setAddressEntity() {
        try {
            // CityId, AreaId and the coordinates are sent as strings, and the text fields are
            // trimmed, as they were when validated.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Address", addressDetails.getText().toString().trim());
            jsonObject.put("Name", addressName.getText().toString().trim());
            jsonObject.put("CityId", CityId);
            jsonObject.put("AreaId", AreaId);
            jsonObject.put("BuildingNumber", BuildingNom.getText().toString().trim());
            jsonObject.put("Floor", FloorNom.getText().toString().trim());
            jsonObject.put("Apartment", ApartmentNom.getText().toString().trim());
            jsonObject.put("Latitude", latitude);
            jsonObject.put("Longitude", longitude);
            // The body is the JSON text, sent with a UTF-8 JSON content type.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            // On a JSONException null is returned, and the click handler passes it on without
            // checking.
            return null;
        }
    }

    /**
     * onBackPressed
     */
    @Override
    public void onBackPressed() {
        // Bungee.slideLeft runs after super.onBackPressed() has already finished the activity.
        super.onBackPressed();
        Bungee.slideLeft(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so the inflation interceptors it registers apply
        // to this screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
