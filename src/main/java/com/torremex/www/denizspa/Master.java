/*
 * Runs the app's main screen: a square banner slider that advances on a timer, above a two-tab
 * pager holding a home fragment and a loyalty fragment, with a navigation drawer, notification and
 * basket badges, and a check-in button. onCreate sets the language and builds the views, then
 * loads the slider and sends the launching intent's extras either to other screens or to rating
 * dialogs. onResume refreshes the unread count, the order-hours message and the basket badge. A
 * check-in first asks for location permission and takes a GPS fix, then looks up nearby branches
 * through GetLocationResolver. Depending on the reply it checks in at once, shows a list to pick
 * from, or suggests the nearest branch. The static master field exposes the live instance, and
 * fields such as ratingBar, FeedBackEdit, BranchId and branchesLocation carry state from dialogs
 * and callbacks to later taps.
 */
package com.torremex.www.denizspa;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.denizspa.adapters.CheckInAdapter;
import com.torremex.www.denizspa.adapters.CheckInAllBranchesAdapter;
import com.torremex.www.denizspa.adapters.SliderAdapter;
import com.torremex.www.denizspa.branches.BranchDetails;
import com.torremex.www.denizspa.database.ApiHelper;
import com.torremex.www.denizspa.database.DataBaseAble;
import com.torremex.www.denizspa.items.BranchesLocation;
import com.torremex.www.denizspa.items.DataResponse;
import com.torremex.www.denizspa.items.DefaultResponse;
import com.torremex.www.denizspa.items.SliderItems;
import com.torremex.www.denizspa.items.UnreadNotificationModel;
import com.torremex.www.denizspa.ordering.CheckOutOrder;
import com.torremex.www.denizspa.ordering.Home;
import com.torremex.www.denizspa.ordering.OrderDetails;
import com.torremex.www.denizspa.ordering.OrderHistory;
import com.torremex.www.denizspa.ordering.VouchersHistory;
import com.torremex.www.denizspa.restful.ErrorUtils;
import com.torremex.www.denizspa.restful.RetrofitClient;
import com.torremex.www.denizspa.utils.BadgeView;
import com.torremex.www.denizspa.utils.Bungee;
import com.torremex.www.denizspa.utils.Connectivity;
import com.torremex.www.denizspa.utils.Dialogs;
import com.torremex.www.denizspa.utils.DrawerInit;
import com.torremex.www.denizspa.utils.GPSTracker;
import com.torremex.www.denizspa.utils.GlobalConstants;
import com.torremex.www.denizspa.utils.UiConstants;
import com.torremex.www.denizspa.utils.UtilityHelper;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.rd.PageIndicatorView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements DataBaseAble so the local store can hand the open-app counter back through GetApp_db.
 * The other three store callbacks do nothing here.
 */
public class Master extends AppCompatActivity implements DataBaseAble {

    private Drawer drawer;
    /**
     * Refers to this activity after onCreate or onResume. It is reset to null in onPause, in
     * onDestroy and on the final back press, so code elsewhere that reads it must expect null.
     */
    public static Master master;
    private ImageView imgNotifications, basket, checkInColored;
    /**
     * Unread count shown on the notification icon badge. It is set to 0 when the badge is cleared,
     * and set again from the server in onResume.
     */
    private int numberNotification = 0;
    public TabLayout viewPagerTab;
    private Toolbar toolbar;
    private RelativeLayout SliderContainer, PagerContainer;
    public ViewPager viewPager;
    private int currentPage = 0;
    private BadgeView badgeView;
    private View homeTabView, loyaltyTabView;
    private RelativeLayout backgroundCheck;
    private LinearLayout EventsDialog,branchesLayout;
    private TextView Description, BranchName, Cancel, OK;
    /**
     * Time of the last accepted check-in tap, from SystemClock.elapsedRealtime. Together with
     * ClickTime it drops repeated taps that arrive within 500 ms.
     */
    private long mLastClickTime = 0;
    private int ClickTime = 500;
    private GPSTracker gps;
    private BranchesLocation branchesLocation;
    private Intent myIntent, gcmIntent;
    private String gcm = "";
    private String gcmId = "";
    private String gcmBody;
    private LinearLayout RateUsContainer;
    private TextView rateUsDesc;
    private RatingBar ratingBar;
    private Handler mHandler;
    private EditText FeedBackEdit;
    private ApiHelper apiHelper;
    private int screenWidth, screenHeight;
    private int numberBadge = 0;
    private MaterialDialog loading;
    private BadgeView badgeViewNotification;
    private Point displayDimension;
    private int sliderHeight;
    private SliderAdapter sliderAdapter;
    private PageIndicatorView pageIndicatorView;
    private SliderItems sliderItems;
    private Timer sliderTimer;
    /**
     * The only runtime permission asked for: fine location, which getCurrentLocation needs.
     */
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
    private RtlViewPager Slider;
    private ListView listViewBranches;
    private String BranchId;
    private CheckInAdapter adapter;
    private CheckInAllBranchesAdapter adapterAll;
    /**
     * Records which list the branch list view currently shows. true means every branch, false
     * means the branches within range. SendBranchToServer uses it to resolve a tapped position.
     */
    private boolean adapterAllUsed = false;
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult matches on it.
     */
    private static final int REQUEST_CODE = 17;
    /**
     * A single callback instance is reused for every closest-branch lookup.
     */
    private GetLocationResolver getLocationResolver = new GetLocationResolver();
    private Handler handler = new Handler();
    /**
     * Timeout action: if a loading dialog exists it is dismissed and a toast is shown, otherwise
     * the activity finishes. GetLocationResolver removes it from the handler as soon as a reply or
     * a failure arrives.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(Master.this, "Something went wrong please try again later");
            } else {
                finish();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so view inflation in this activity goes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayDimension = UtilityHelper.getDisplayDimensions(this);
        screenWidth = displayDimension.x;
        screenHeight = displayDimension.y;
        // The locale must be applied before initUI inflates the layout, or the first screen would
        // use the previous resources.
        setAppLanguage();
        UtilityHelper.getTokens(this);
        initUI();
        // Gives the slider a height equal to the screen width, so it is square. This must be set
        // before setSlider reads it.
        sliderHeight = screenWidth;
        initViewPager();
        setSlider();
        gcmIntent = getIntent();
        // Reads any notification extras from the launch intent and may open another screen or a
        // dialog before the rest of setup finishes.
        gcmIntentHandler(gcmIntent);
        apiHelper = new ApiHelper(this);
        SetUIEvents();
        // Only launches that carry an openAppCount extra load the stored counter. The result
        // arrives in GetApp_db, which uses apiHelper, so apiHelper has to exist before this call.
        if (gcmIntent.hasExtra("openAppCount")) {
            GlobalConstants.db.GetApp("openAppCount", 0, this, apiHelper.App, apiHelper.Cache);
        }
        // A notification player id is requested and sent to the server only when none is saved in
        // preferences yet.
        if (UtilityHelper.getPref("playerId", this) == null) {
            getNotificationToken();
        }
        master = this;
        // A launch carrying a CheckOutOrder extra goes straight on to the order history screen, on
        // top of this one.
        if (gcmIntent.hasExtra("CheckOutOrder")) {
            Intent intent = new Intent(this, OrderHistory.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Sizes the slider container, then fetches the banner items when the connection check passes.
     * The page listener is attached even when no fetch is made.
     */
    private void setSlider() {
        Slider = findViewById(R.id.slider);
        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        RelativeLayout.LayoutParams layoutSlider = (RelativeLayout.LayoutParams) SliderContainer.getLayoutParams();
        layoutSlider.height = sliderHeight;
        layoutSlider.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        SliderContainer.setLayoutParams(layoutSlider);
        if (Dialogs.isConnectedDialog(this, true)) {
            RetrofitClient.getInstance(this).getAPIWorker().getSliderItems(GlobalConstants.UserLanguageValue).enqueue(new Callback<SliderItems>() {
                @Override
                public void onResponse(Call<SliderItems> call, Response<SliderItems> response) {
                    if (response.body() != null) {
                        sliderItems = response.body();
                        // The adapter, the indicator count and the auto-advance timer are set up
                        // only when the call succeeded with at least one item. Otherwise the
                        // indicator is hidden and no timer is started.
                        if (sliderItems.getIsSucceeded() && sliderItems.getData() != null && sliderItems.getData().size() > 0) {
                            sliderAdapter = new SliderAdapter(Master.this, sliderItems.getData());
                            Slider.setAdapter(sliderAdapter);
                            pageIndicatorView.setCount(sliderItems.getData().size());
                            moveSlider();
                        } else {
                            pageIndicatorView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // A reply with no body is passed to ErrorUtils to report the HTTP error. A
                        // network failure is ignored.
                        ErrorUtils.parseError(response, new WeakReference<Context>(Master.this));
                    }
                }

                @Override
                public void onFailure(Call<SliderItems> call, Throwable t) {
                }
            });
        }
        // Copies each selected page index into currentPage, which the auto-advance timer reads, so
        // a manual swipe also moves the timer's position.
        Slider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                pageIndicatorView.setSelection(i);
                currentPage = i;
            }

            @Override
            public void onPageScrolled(int arg0, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * A java.util.Timer fires on its own thread, so each tick is posted to a main-thread Handler
     * before touching the pager. The first tick comes after 500 ms, then one every 3000 ms. The
     * index wraps to 0 when it reaches the item count, for example 3 items go 0, 1, 2, 0.
     * onDestroy cancels the timer.
     */
    private void moveSlider() {
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == sliderItems.getData().size()) {
                    currentPage = 0;
                }
                Slider.setCurrentItem(currentPage++, true);
            }
        };
        sliderTimer = new Timer();
        sliderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 500, 3000);
    }

    /**
     * Gets the notification player id by one of three paths. If permission is enabled and an id
     * already exists, it is saved and sent at once. In the other cases a subscription observer
     * waits for a state change that carries a non-null id.
     */
    private void getNotificationToken() {
        final OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        boolean playerSubscription = status.getPermissionStatus().getEnabled();
        // Notification permission is not enabled, so no id can be read yet; the observer waits for
        // the subscription state to change.
        if (!playerSubscription) {
            OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
                @Override
                public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                    String playerId = stateChanges.getTo().getUserId();
                    if (playerId != null) {
                        UtilityHelper.putPref("playerId", playerId, Master.this);
                        updateNotificationToken(playerId);
                        // Each observer removes itself after its first non-null id, so a given
                        // observer saves and uploads the id only once.
                        OneSignal.removeSubscriptionObserver(this);
                    }
                }
            });
        } else {
            // Permission is enabled, but the id may still be missing if registration has not
            // finished; in that case this falls back to the same observer as above.
            String playerId = status.getSubscriptionStatus().getUserId();
            status.getSubscriptionStatus().getPushToken();
            if (playerId != null) {
                UtilityHelper.putPref("playerId", playerId, Master.this);
                updateNotificationToken(playerId);
            } else {
                OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
                    @Override
                    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                        String playerId = stateChanges.getTo().getUserId();
                        if (playerId != null) {
                            UtilityHelper.putPref("playerId", playerId, Master.this);
                            updateNotificationToken(playerId);
                            OneSignal.removeSubscriptionObserver(this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the player id to the server with the current access token and language value. Both the
     * reply and any failure are ignored.
     */
    private void updateNotificationToken(String playerId) {
        RetrofitClient.getInstance(this).getAPIWorker().putUpdateNotiToken(playerId,
                GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                .enqueue(new Callback<DataResponse>() {
                    @Override
                    public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {

                    }

                    @Override
                    public void onFailure(Call<DataResponse> call, Throwable t) {

                    }
                });
    }

    private void SetUIEvents() {
        // A signed-out user gets the sign-up dialog. Otherwise repeated taps are dropped, location
        // permission is requested on API 23 and later, and getCurrentLocation runs once permission
        // is granted.
        checkInColored.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(Master.this);
                } else {
                    // Example: taps at 1000 ms and 1300 ms since boot are 300 ms apart, under the
                    // 500 ms limit, so the second tap returns here.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < ClickTime) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // Runtime permissions exist only above API 22; older versions grant location
                    // at install time, so the lookup starts directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(permissions, REQUEST_CODE);
                        } else {
                            getCurrentLocation();
                        }
                    } else {
                        getCurrentLocation();
                    }
                }
            }
        });
        listViewBranches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list is disabled until the check-in request replies or fails, so a second
                // tap cannot send a duplicate check-in.
                listViewBranches.setEnabled(false);
                SendBranchToServer(i);
            }
        });
        // Tapping the backdrop around the branch list closes it.
        branchesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideList();
            }
        });
        imgNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(Master.this);
                } else {
                    // Clears the local count and hides the badge before the notifications screen
                    // opens; onResume fetches the real count again on return.
                    numberNotification = 0;
                    if (badgeViewNotification != null) {
                        badgeViewNotification.hide(false);
                        badgeViewNotification.setVisibility(BadgeView.GONE);
                    }
                    Intent intent = new Intent(Master.this, Notifications.class);
                    // REORDER_TO_FRONT brings an existing instance of the notifications screen
                    // forward instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The basket opens only for a signed-in user.
                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(Master.this);
                } else {
                    Intent intent = new Intent(Master.this, CheckOutOrder.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the two-tab pager, puts custom views on the tabs and colours them when the selection
     * changes. The tab indexes 0 and 1 follow the order in setupViewPager.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        // With only two pages, a limit of 2 keeps both fragments alive while the user moves
        // between tabs.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);
        viewPagerTab = findViewById(R.id.tabs);
        homeTabView = getLayoutInflater().inflate(R.layout.home_tab, null);
        loyaltyTabView = getLayoutInflater().inflate(R.layout.branches_home_tab, null);
        viewPagerTab.setupWithViewPager(viewPager);
        // Each tab gets its own inflated view. The listener below looks up the icon and label
        // inside it by id, so both layouts must contain those ids.
        viewPagerTab.getTabAt(0).setCustomView(homeTabView);
        viewPagerTab.getTabAt(1).setCustomView(loyaltyTabView);

        // Selected tabs get a white icon and label, and unselected tabs get the accent colour. The
        // base class still moves the pager.
        viewPagerTab.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                int tabIconColor = ContextCompat.getColor(Master.this, R.color.white);
                ImageView icon = tab.getCustomView().findViewById(R.id.icon);
                TextView text = tab.getCustomView().findViewById(R.id.tab);
                icon.getBackground().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
                text.setTextColor(UiConstants.Colors.colorWhite);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                int tabIconColor = ContextCompat.getColor(Master.this, R.color.colorAccent);
                ImageView icon = tab.getCustomView().findViewById(R.id.icon);
                TextView text = tab.getCustomView().findViewById(R.id.tab);
                icon.getBackground().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
                text.setTextColor(UiConstants.Colors.colorAccent);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });
        // Moving to tab 1 and back to tab 0 fires the listener for both tabs, so each custom view
        // gets its selected or unselected colours right after the listener is attached.
        viewPager.setCurrentItem(1);
        viewPager.setCurrentItem(0);
    }

    /**
     * Home goes in at index 0 and Loyalty at index 1; back() and initViewPager rely on this order.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Home(), "Home");
        adapter.addFragment(new LoyaltyFragment(), "Loyalty");
        viewPager.setAdapter(adapter);
    }

    /**
     * Inflates the layout and finds the views that the later setup steps use. It also installs the
     * toolbar with a drawer icon and an empty title, and builds the navigation drawer.
     */
    private void initUI() {
        setContentView(R.layout.activity_master);
        toolbar = findViewById(R.id.toolbar);
        imgNotifications = findViewById(R.id.notification);
        SliderContainer = findViewById(R.id.SliderContainer);
        PagerContainer = findViewById(R.id.PagerContainer);
        basket = findViewById(R.id.basket);
        checkInColored = findViewById(R.id.checkInColored);
        branchesLayout = findViewById(R.id.branchesLayout);
        listViewBranches = findViewById(R.id.listViewBranches);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer_icon);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        // The drawer field is still null when it is passed here; the drawer built by DrawerInit is
        // stored back into it.
        drawer = new DrawerInit(drawer, 0).initDrawer(this, toolbar);
        basket.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the saved language preference and applies the locale to the default Locale and the
     * resources. Only "ar" and "en" are handled; a null or other value leaves the current locale
     * as it is.
     */
    private void setAppLanguage() {
        GlobalConstants.UserLanguage = UtilityHelper.getPref("UserLanguage", this);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                Locale locale = new Locale("ar");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            }
        }
    }


    @Override
    protected void onPause() {
        // Clears the static reference so code elsewhere does not reach this activity while it is
        // paused.
        super.onPause();
        master = null;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Each back press does one thing, in this order: close an open drawer, return the pager to the
     * first tab, hide the branch list, or finish with a slide animation. hideList returns true
     * when it consumed the press.
     */
    public void back() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            viewPagerTab.setScrollPosition(0, 0, true);
        } else if (!hideList()) {
            master = null;
            super.onBackPressed();
            Bungee.slideLeft(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A language value of 0 means none has been resolved yet, so the saved locale is applied
        // again.
        if (GlobalConstants.UserLanguageValue == 0) {
            setAppLanguage();
        }
        if (drawer != null) {
            drawer.setSelection(0, false);
        }
        UtilityHelper.getTokens(this);
        // The unread count, the order-hours check and the basket badge are refreshed only for a
        // signed-in user who is online.
        if (GlobalConstants.SessionToken != null && Connectivity.isConnected(getApplicationContext())) {
            RetrofitClient.getInstance(this).getAPIWorker().getUnreadNotificationNumber(
                    GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<UnreadNotificationModel>() {
                @Override
                public void onResponse(Call<UnreadNotificationModel> call, Response<UnreadNotificationModel> response) {
                    if (response.body() != null) {
                        UnreadNotificationModel unReadNotificationModel = response.body();
                        if (unReadNotificationModel.getIsSucceeded()) {
                            // The server's order flag is stored globally. When ordering is closed,
                            // a message built from the closed-hours window is stored as well.
                            GlobalConstants.canOrder = unReadNotificationModel.getOrderPossibilityResult().getCanOrder();
                            if (!GlobalConstants.canOrder) {
                                String fromDate = unReadNotificationModel.getOrderPossibilityResult().getFromDate();
                                String toDate = unReadNotificationModel.getOrderPossibilityResult().getToDate();
                                if (fromDate != null && toDate != null) {
                                    // The server times are read as 24-hour HH:mm. Only the hour
                                    // and minute fields are used afterwards.
                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", GlobalConstants.userLocale());
                                    try {
                                        Date fromDateObj = sdf.parse(fromDate);
                                        Date toDateObj = sdf.parse(toDate);
                                        Calendar calendarFrom = Calendar.getInstance();
                                        calendarFrom.setTime(fromDateObj);
                                        Calendar calendarTo = Calendar.getInstance();
                                        calendarTo.setTime(toDateObj);
                                        int fromHour = calendarFrom.get(Calendar.HOUR_OF_DAY);
                                        int toHour = calendarTo.get(Calendar.HOUR_OF_DAY);
                                        // Minutes are zero-padded with US digits whatever the
                                        // user's locale, so 5 becomes "05".
                                        String fromMin = String.format(Locale.US, "%02d", calendarFrom.get(Calendar.MINUTE));
                                        String toMin = String.format(Locale.US, "%02d", calendarTo.get(Calendar.MINUTE));
                                        // Each end gets the evening label when its hour is 12 or
                                        // later, and the morning label otherwise. For example,
                                        // "22:00" to "06:30" takes the last branch and gives
                                        // "22:00" with the evening label and "6:30" with the
                                        // morning label. Hours stay in 24-hour form.
                                        if (fromHour >= 12 && toHour >= 12) {
                                            GlobalConstants.canOrderDesc = getResources().getString(R.string.NotReceivingOrders_st, calendarFrom.get(Calendar.HOUR_OF_DAY) + ":" + fromMin + " " + getResources().getString(R.string.Evening_st),
                                                    calendarTo.get(Calendar.HOUR_OF_DAY) + ":" + toMin + " " + getResources().getString(R.string.Evening_st));
                                        } else if (fromHour < 12 && toHour < 12) {
                                            GlobalConstants.canOrderDesc = getResources().getString(R.string.NotReceivingOrders_st,
                                                    calendarFrom.get(Calendar.HOUR_OF_DAY) + ":" + fromMin + " " + getResources().getString(R.string.Morning_st),
                                                    calendarTo.get(Calendar.HOUR_OF_DAY) + ":" + toMin + " " + getResources().getString(R.string.Morning_st));
                                        } else if (fromHour < 12 && toHour >= 12) {
                                            GlobalConstants.canOrderDesc = getResources().getString(R.string.NotReceivingOrders_st, calendarFrom.get(Calendar.HOUR_OF_DAY) + ":" + fromMin + " " + getResources().getString(R.string.Morning_st),
                                                    calendarTo.get(Calendar.HOUR_OF_DAY) + ":" + toMin + " " + getResources().getString(R.string.Evening_st));
                                        } else {
                                            GlobalConstants.canOrderDesc = getResources().getString(R.string.NotReceivingOrders_st, calendarFrom.get(Calendar.HOUR_OF_DAY) + ":" + fromMin + " " + getResources().getString(R.string.Evening_st),
                                                    calendarTo.get(Calendar.HOUR_OF_DAY) + ":" + toMin + " " + getResources().getString(R.string.Morning_st));
                                        }
                                    } catch (ParseException e) {
                                    }
                                }
                            }
                            // The old badge is hidden before the new count is applied, so a count
                            // of 0 leaves no badge showing.
                            numberNotification = 0;
                            if (badgeViewNotification != null) {
                                badgeViewNotification.hide(false);
                                badgeViewNotification.setVisibility(BadgeView.GONE);
                            }
                            numberNotification = unReadNotificationModel.getData();
                            if (numberNotification > 0) {
                                // A new badge view is attached to the icon on each refresh with a
                                // positive count.
                                badgeViewNotification = new BadgeView(Master.this, imgNotifications);
                                badgeViewNotification.setText("" + numberNotification);
                                badgeViewNotification.show(true);
                                badgeViewNotification.setVisibility(BadgeView.VISIBLE);
                            }
                        } else {
                            // A failed reply reports only the first error in the list.
                            ErrorUtils.showErrorDialog(new WeakReference<Context>(Master.this), unReadNotificationModel.getErrors().get(0).getErrorCode(),unReadNotificationModel.getErrors().get(0).getErrorMessage());
                        }
                    } else {
                        ErrorUtils.parseError(response, new WeakReference<Context>(Master.this));
                    }
                }

                @Override
                public void onFailure(Call<UnreadNotificationModel> call, Throwable t) {
                    UtilityHelper.showToast(Master.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
            // Reads the basket from the local store and updates its badge.
            setBasketNumber();
        }
        // Maps the saved language to the value sent with API calls: "ar" is 1 and any other saved
        // value is 2. Without a saved preference the value is not changed.
        GlobalConstants.UserLanguage = UtilityHelper.getPref("UserLanguage", this);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                GlobalConstants.UserLanguageValue = 1;
            } else {
                GlobalConstants.UserLanguageValue = 2;
            }
        }
        // Published again because onPause cleared it.
        master = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        master = null;
        // Stops the slider timer so it does not keep posting page changes after the activity is
        // gone.
        if (sliderTimer != null) {
            sliderTimer.cancel();
        }
    }

    /**
     * Reads the GCM, GCMID and GCMBody extras and acts on the GCM type. Unknown or missing types
     * do nothing. RateUs and OrderRate open dialogs here; the other known types open their own
     * screens on top.
     */
    private void gcmIntentHandler(Intent i) {
        gcm = i.getStringExtra("GCM");
        gcmId = i.getStringExtra("GCMID");
        gcmBody = i.getStringExtra("GCMBody");
        if (gcm != null) {
            if (gcm.equals("RateUs")) {
                // The branch rating dialog is delayed by one second; the OrderRate dialog below
                // opens at once.
                mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRateUsDialog(gcmId, gcmBody);
                    }
                }, 1000);
            } else if (gcm.equals("Rewards")) {
                myIntent = new Intent(this, RewardsListActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(myIntent);
            } else if (gcm.equals("Notification")) {
                // If the intent has no Title or Body extra, the app name is used for it.
                String title = getResources().getString(R.string.app_name);
                String body = getResources().getString(R.string.app_name);
                if (i.hasExtra("Title"))
                    title = i.getStringExtra("Title");
                if (i.hasExtra("Body"))
                    body = i.getStringExtra("Body");
                showSystemAdmainDialog(title, body);
            } else if (gcm.equals("Order")) {
                myIntent = new Intent(this, OrderDetails.class);
                myIntent.putExtra("Id", gcmId);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(myIntent);
            } else if (gcm.equals("Transfer")) {
                myIntent = new Intent(this, MyPoints.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(myIntent);
            } else if (gcm.equals("OrderRate")) {
                showOrderDialog(gcmId);
            } else if (gcm.equals("Vouchers")) {
                myIntent = new Intent(this, VouchersHistory.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(myIntent);
            }
        }
    }


    /**
     * Shows a dialog that cannot be dismissed by tapping outside, with a rating bar and a feedback
     * box. Send posts the order id, the rating and the trimmed feedback. The rating and feedback
     * views are stored in shared fields that the Send callback reads at tap time.
     */
    public void showOrderDialog(final String OrderId) {
        MaterialDialog rateUsDialog = new MaterialDialog.Builder(this)
                .title(R.string.RateOrder_st)
                .customView(R.layout.rate_us_dialog, true)
                .positiveText(R.string.Send_st)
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
                        // Stays null only when building the JSON throws.
                        RequestBody postOrderRate = null;
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("OrderId", OrderId);
                            // The float rating is sent as a string, so four stars is sent as
                            // "4.0".
                            jsonObject.put("RateValue", "" + ratingBar.getRating());
                            jsonObject.put("CustomerFeedback", FeedBackEdit.getText().toString().trim());
                            postOrderRate = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                        } catch (JSONException e) {
                        }
                        RetrofitClient.getInstance(Master.this).getAPIWorker().
                                rateOrder(postOrderRate, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<DataResponse>() {
                            @Override
                            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                UtilityHelper.showToast(Master.this, getResources().getString(R.string.ThankyouforratingUs_st));
                            }

                            @Override
                            public void onFailure(Call<DataResponse> call, Throwable t) {
                                Toast.makeText(Master.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }).build();
        // The window background and the animation style are set after build and before show, so
        // they apply to this dialog's first appearance.
        rateUsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        rateUsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateUsDialog.show();
        // The custom view's children are looked up after show() and stored in the shared fields
        // that the Send callback reads.
        View dialogView = rateUsDialog.getCustomView();
        if (dialogView != null) {
            FeedBackEdit = dialogView.findViewById(R.id.FeedBackEdit);
            ratingBar = dialogView.findViewById(R.id.ratingBar);
            UtilityHelper.tintWidget(FeedBackEdit, UiConstants.Colors.colorWhite);
            RateUsContainer = dialogView.findViewById(R.id.RateUsContainer);
            rateUsDesc = dialogView.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(getResources().getString(R.string.rateUsDesc_st));
            // Tapping the dialog body clears focus from the feedback box and closes the soft
            // keyboard.
            RateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusedView = getCurrentFocus();
                    // With nothing focused, a new detached view stands in so
                    // hideSoftInputFromWindow still receives a view to read a window token from.
                    if (focusedView == null) {
                        focusedView = new View(Master.this);
                    }
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            });
        }
    }

    /**
     * Shows a title and message with a single OK button. Neither button callback does anything,
     * and the dialog cannot be dismissed by tapping outside.
     */
    private void showSystemAdmainDialog(String title, String body) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(body)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Shows the branch rating dialog for the given branch id, with the notification body above the
     * standard prompt. The device vibrates when it opens, and the loyalty tab is asked to reload
     * its data.
     */
    public void showRateUsDialog(String Id, String body) {
        // Kept in a field because setRateUsEntity reads it when Send is tapped, after this method
        // has returned.
        BranchId = Id;
        MaterialDialog rateUsDialog = new MaterialDialog.Builder(this)
                .title(R.string.RateUs_st)
                .customView(R.layout.rate_us_dialog, true)
                .positiveText(R.string.Send_st)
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

                        // Builds the body from the current rating bar and feedback text at the
                        // moment Send is tapped.
                        RequestBody postRateUs = setRateUsEntity();
                        RetrofitClient.getInstance(Master.this).getAPIWorker().rateBranch(postRateUs,
                                GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<DataResponse>() {
                            @Override
                            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                UtilityHelper.showToast(Master.this, getResources().getString(R.string.ThankyouforratingUs_st));
                            }

                            @Override
                            public void onFailure(Call<DataResponse> call, Throwable t) {
                            }
                        });
                    }
                }).build();
        rateUsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        rateUsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateUsDialog.show();
        Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 750 ms when the dialog opens.
        vibe.vibrate(750);

        View dialogView = rateUsDialog.getCustomView();
        if (dialogView != null) {
            FeedBackEdit = dialogView.findViewById(R.id.FeedBackEdit);
            ratingBar = dialogView.findViewById(R.id.ratingBar);
            RateUsContainer = dialogView.findViewById(R.id.RateUsContainer);
            rateUsDesc = dialogView.findViewById(R.id.rateUsDesc);
            // The notification body comes first, then a line break, then the standard rating
            // prompt.
            rateUsDesc.setText(body + "\n" + getResources().getString(R.string.rateUsDesc_st));
            RateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusedView = getCurrentFocus();
                    if (focusedView == null) {
                        focusedView = new View(Master.this);
                    }
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            });
        }
        // Every LoyaltyFragment the fragment manager holds is asked to reload its data.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof LoyaltyFragment) {
                    ((LoyaltyFragment) fragment).getData();
                }
            }
        }
    }

    /**
     * Packs BranchId, the rating as a string, and the trimmed feedback into a JSON request body.
     * It returns null if the JSON cannot be built.
     */
    private RequestBody setRateUsEntity() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("BranchId", BranchId);
            jsonObject.put("RateValue", "" + ratingBar.getRating());
            jsonObject.put("FeedBack", FeedBackEdit.getText().toString().trim());
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Reads the stored basket JSON from the local store and shows its item count on the basket
     * icon. A missing result or an empty array hides the badge, and a JSON error leaves it
     * unchanged.
     */
    private void setBasketNumber() {
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String result, int ERROR_KEY) {
                if (result != null) {
                    if (ERROR_KEY == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray cartItems = jsonObject.getJSONArray("BasketItems");
                            if (cartItems != null) {
                                // Example: a BasketItems array of three entries removes the old
                                // badge and shows "3" at badge position 2. An empty array only
                                // hides the old badge.
                                if (cartItems.length() > 0) {
                                    numberBadge = 0;
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(BadgeView.GONE);
                                        basket.setVisibility(BadgeView.VISIBLE);
                                    }
                                    numberBadge = cartItems.length();
                                    if (numberBadge > 0) {
                                        // A new badge view is created on each update and attached
                                        // to the basket icon.
                                        badgeView = new BadgeView(getApplicationContext(), basket);
                                        badgeView.setBadgePosition(2);
                                        basket.setVisibility(BadgeView.VISIBLE);
                                        badgeView.setText("" + numberBadge);
                                        badgeView.show(true);
                                        badgeView.setVisibility(BadgeView.VISIBLE);
                                    }
                                } else {
                                    numberBadge = 0;
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(BadgeView.GONE);
                                        basket.setVisibility(BadgeView.VISIBLE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    // A null result from the store means there is no basket, so any badge is
                    // hidden.
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(BadgeView.GONE);
                        basket.setVisibility(BadgeView.VISIBLE);
                    }
                }
            }

            @Override
            public void SetApp_db(String key, int ERROR_KEY) {
            }

            @Override
            public void SetCache_db(String key, int ERROR_KEY) {
            }

            @Override
            public void GetCache_db(String cacheKey, String result, int ERROR_KEY) {
            }
        }, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Counts app opens and asks for a store rating every so often. A missing value starts the
     * count at 5 and stores 6. A stored 14 is stored as 15. A stored 15 reaches the limit, so the
     * count is reset to 0, the dialog is shown, and 1 is stored.
     */
    @Override
    public void GetApp_db(String key, String result, int ERROR_KEY) {
        if (result != null) {
            GlobalConstants.openAppCount = Integer.parseInt(result);
            if (GlobalConstants.openAppCount >= 15) {
                GlobalConstants.openAppCount = 0;
                showRateAppDialog();
            }
        } else {
            GlobalConstants.openAppCount = 5;
        }
        GlobalConstants.openAppCount++;
        // The counter is written back with this activity as the callback; its SetApp_db does
        // nothing.
        GlobalConstants.db.SetApp("openAppCount", "" + GlobalConstants.openAppCount, 0, this, apiHelper.App, apiHelper.Cache);

    }

    @Override
    public void SetApp_db(String key, int ERROR_KEY) {
    }

    /**
     * Shows a store-rating dialog that cannot be dismissed by tapping outside, with three choices.
     * Rate now opens the store page, while no thanks and remind me only close the dialog. The
     * counter reset has already happened in GetApp_db.
     */
    public void showRateAppDialog() {

        final MaterialDialog rateUsDialog = new MaterialDialog.Builder(this)
                .title(R.string.RateAppTitle_st)
                .customView(R.layout.rate_app, true)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.colorAccent)
                .cancelable(false)
                .build();
        rateUsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateUsDialog.show();
        Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibe.vibrate(750);

        View dialogView = rateUsDialog.getCustomView();
        if (dialogView != null) {
            TextView rateItNow = dialogView.findViewById(R.id.rateItNow);
            TextView ratenothanks = dialogView.findViewById(R.id.ratenothanks);
            TextView rateremindme = dialogView.findViewById(R.id.rateremindme);
            rateItNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateUsDialog.dismiss();
                    // The store app's market scheme is tried first. If no activity can handle it,
                    // the same package page opens in a browser instead.
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
            ratenothanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateUsDialog.dismiss();
                }
            });
            rateremindme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rateUsDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void SetCache_db(String key, int ERROR_KEY) {
    }

    @Override
    public void GetCache_db(String cacheKey, String result, int ERROR_KEY) {
    }

    /**
     * On grant the location lookup that was waiting on the prompt starts. A denial shows a short
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE: {
                // The results array is empty when the prompt is interrupted, so its length is
                // checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCurrentLocation();
                } else {
                    Toast.makeText(this, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Takes a GPS fix and, when online, asks the server for the closest branches, with the reply
     * going to GetLocationResolver. If location cannot be read, the GPS settings prompt is shown
     * instead.
     */
    private void getCurrentLocation() {
        gps = new GPSTracker(this);
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            if (Dialogs.isConnectedDialog(this, false)) {
                // A rubber-band animation on the check-in button shows that the lookup has
                // started.
                YoYo.with(Techniques.RubberBand).playOn(checkInColored);
                RetrofitClient.getInstance(this).getAPIWorker().getClosestBranches("" + latitude, "" + longitude, GlobalConstants.AccessToken,
                        GlobalConstants.UserLanguageValue).enqueue(getLocationResolver);
            }
        } else {
            gps.showSettingsAlert(this);
        }
    }

    /**
     * Handles the closest-branch reply and decides what the check-in tap leads to: the
     * all-branches list, a direct check-in, a list of branches in range, or the nearest-branch
     * suggestion.
     */
    private class GetLocationResolver implements Callback<BranchesLocation> {
        @Override
        public void onResponse(Call<BranchesLocation> call, Response<BranchesLocation> response) {
            // Cancels the timeout action if one is pending and closes the loading dialog, so the
            // timeout cannot fire after this reply.
            handler.removeCallbacks(runnable);
            if (loading != null) {
                loading.dismiss();
            }
            if (response.body() != null) {
                branchesLocation = response.body();
                if (branchesLocation == null) return;
                // A non-null all-branches list takes priority and is shown as a list. Otherwise
                // the in-range list decides the outcome, and if that list is null the
                // outside-range branch is suggested.
                if (branchesLocation.getBranches().getAllBranches() == null) {
                    if (branchesLocation.getBranches().getWithinTheRangeBranches() != null) {
                        // Exactly one branch in range checks in directly at index 0 with no list.
                        // More than one shows the list, and an empty list does nothing.
                        if (branchesLocation.getBranches().getWithinTheRangeBranches().size() == 1) {
                            adapterAllUsed = false;
                            SendBranchToServer(0);
                        } else if (branchesLocation.getBranches().getWithinTheRangeBranches().size() > 1) {
                            setAdapterList();
                            // The list appears after a 100 ms delay and fades in from below.
                            branchesLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    branchesLayout.setVisibility(LinearLayout.VISIBLE);
                                    YoYo.with(Techniques.FadeInUp).playOn(branchesLayout);
                                }
                            }, 100);
                        }
                    } else {
                        // No branch is in range, so the closest branch outside the range is
                        // suggested with an option to open its details.
                        showNearestBranch(branchesLocation.getBranches().getOutSideTheRangeBranch().getId(),
                                branchesLocation.getBranches().getOutSideTheRangeBranch().getName());
                    }
                } else {
                    setAllBranchesAdapterList();
                    branchesLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            branchesLayout.setVisibility(LinearLayout.VISIBLE);
                            YoYo.with(Techniques.FadeInUp).playOn(branchesLayout);
                        }
                    }, 100);
                }
            }
        }

        @Override
        public void onFailure(Call<BranchesLocation> call, Throwable t) {
            handler.removeCallbacks(runnable);
            if (loading != null) {
                loading.dismiss();
            }
            UtilityHelper.showToast(Master.this, "Something Went Wrong Please Try Again");
        }
    }

    /**
     * Checks in at the branch at pos in whichever list adapterAllUsed selects. On success the list
     * is hidden and a thank-you dialog names the branch. The list view is enabled again after any
     * reply or failure.
     */
    private void SendBranchToServer(final int pos) {
        int BranchId;
        if (branchesLocation.getBranches() != null) {
            if (adapterAllUsed) {
                // A null branch id is sent as "0".
                BranchId = branchesLocation.getBranches().getAllBranches().get(pos).getId() != null ? branchesLocation.getBranches().getAllBranches().get(pos).getId() : 0;
            } else {
                BranchId = branchesLocation.getBranches().getWithinTheRangeBranches().get(pos).getId() != null ? branchesLocation.getBranches().getWithinTheRangeBranches().get(pos).getId() : 0;
            }
            RetrofitClient.getInstance(this).getAPIWorker().postCheckInUser("" + BranchId, GlobalConstants.AccessToken,
                    GlobalConstants.UserLanguageValue).enqueue(new Callback<DefaultResponse>() {
                @Override
                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                    if (response.body() != null) {
                        DefaultResponse defaultResponse = response.body();
                        if (defaultResponse != null && defaultResponse.getIsSucceeded()) {
                            // Hides the branch list only after the server confirms the check-in.
                            branchesLayout.setVisibility(LinearLayout.INVISIBLE);
                            if (adapterAllUsed) {
                                showThanksBranch(branchesLocation.getBranches().getAllBranches().get(pos).getName());
                            } else {
                                showThanksBranch(branchesLocation.getBranches().getWithinTheRangeBranches().get(pos).getName());
                            }
                        }
                    }
                    // Re-enables the list even when the reply reports an error, so the user can
                    // pick again.
                    listViewBranches.setEnabled(true);
                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable t) {
                    listViewBranches.setEnabled(true);
                }
            });

        }

    }

    /**
     * Shows a title-less thank-you dialog naming the branch. Its button row is hidden, so it
     * closes by itself after 3000 ms.
     */
    public void showThanksBranch(String branchName) {
        final Dialog CheckInDialog = new Dialog(this);
        CheckInDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        CheckInDialog.setContentView(R.layout.checkin_dialogs);
        Description = CheckInDialog.findViewById(R.id.Description);
        BranchName = CheckInDialog.findViewById(R.id.BranchName);
        backgroundCheck = CheckInDialog.findViewById(R.id.backgroundCheck);
        EventsDialog = CheckInDialog.findViewById(R.id.EventsDialog);
        // The OK and Cancel row is hidden because this dialog has no choice to make.
        EventsDialog.setVisibility(View.GONE);
        Description.setText(getResources().getString(R.string.TanksForVisiting_st));
        BranchName.setText(branchName);
        CheckInDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CheckInDialog.dismiss();
            }
        }, 3000);
    }


    /**
     * Serves the pager's fragments and titles from two parallel lists kept in the same order by
     * addFragment.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page whenever the adapter is notified
            // of a change.
            return POSITION_NONE;
        }
    }

    private void setAdapterList() {
        // The flag tells SendBranchToServer which list the tapped position refers to. The adapter
        // is created once and reloaded on later lookups, and the list shows it again each time.
        adapterAllUsed = false;
        if (adapter == null) {
            adapter = new CheckInAdapter(this, R.layout.home_branches_items, branchesLocation.getBranches().getWithinTheRangeBranches());
        } else {
            adapter.restart(branchesLocation.getBranches().getWithinTheRangeBranches());
        }
        listViewBranches.setAdapter(adapter);
    }

    /**
     * Sets the list to all branches and marks adapterAllUsed true, so a tapped position is read
     * from the all-branches list. The adapter is created once and reloaded on later lookups.
     */
    private void setAllBranchesAdapterList() {
        adapterAllUsed = true;
        if (adapterAll == null) {
            adapterAll = new CheckInAllBranchesAdapter(this, R.layout.home_branches_items, branchesLocation.getBranches().getAllBranches());
        } else {
            adapterAll.restart(branchesLocation.getBranches().getAllBranches());
        }
        listViewBranches.setAdapter(adapterAll);
    }

    /**
     * Suggests visiting the given branch in a title-less dialog with its button row shown. Cancel
     * only closes the dialog. OK closes it and opens the branch details screen with the branch
     * name as "Title" and the id as "id".
     */
    public void showNearestBranch(final int BranchId, final String branchName) {
        final Dialog CheckInDialog = new Dialog(this);
        CheckInDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        CheckInDialog.setContentView(R.layout.checkin_dialogs);
        Description = CheckInDialog.findViewById(R.id.Description);
        BranchName = CheckInDialog.findViewById(R.id.BranchName);
        OK = CheckInDialog.findViewById(R.id.OK);
        Cancel = CheckInDialog.findViewById(R.id.cancel);
        backgroundCheck = CheckInDialog.findViewById(R.id.backgroundCheck);
        EventsDialog = CheckInDialog.findViewById(R.id.EventsDialog);
        // The OK and Cancel row is shown here because the user chooses whether to open the branch.
        EventsDialog.setVisibility(View.VISIBLE);
        Description.setText(getResources().getString(R.string.PleaseVisit_st));
        BranchName.setText(branchName);
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckInDialog.dismiss();
            }
        });
        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckInDialog.dismiss();
                Intent goBranchDetails = new Intent(Master.this, BranchDetails.class);
                goBranchDetails.putExtra("Title", branchName);
                goBranchDetails.putExtra("id", BranchId);
                startActivity(goBranchDetails);
            }
        });
        CheckInDialog.show();
    }

    /**
     * Hides the branch list if it is showing and returns true; returns false when it was already
     * hidden, so back() can decide whether the press was used.
     */
    public boolean hideList() {
        if (branchesLayout.getVisibility() == LinearLayout.VISIBLE) {
            branchesLayout.setVisibility(LinearLayout.INVISIBLE);
            return true;
        }
        return false;
    }
}
