/*
 * Hosts the app's fragments in a content frame and serves as the hub they call back into for
 * navigation, favorites, ads and snackbars. On creation it loads favorites and stored preferences
 * and wires the drawer, search box, filter spinners and toolbar buttons. If the device is online
 * it then fetches remote config, and only a successful fetch that passes the version checks shows
 * the home fragment and sets fetchSuccess. That flag gates drawer navigation, searching and
 * list-style callbacks. The spinners and search box write filter fields that setSearchQuery joins
 * into the static SearchQuery URL for the search fragment, while a stored ad-block flag decides
 * whether interstitial ads and billing are started or the buy item is hidden.
 */
package com.talveza.apps.torrentsearchformovies;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.talveza.apps.torrentsearchformovies.Fragments.FragmentDetail;
import com.talveza.apps.torrentsearchformovies.Fragments.FragmentFavorites;
import com.talveza.apps.torrentsearchformovies.Fragments.FragmentHome;
import com.talveza.apps.torrentsearchformovies.Fragments.FragmentSearch;
import com.talveza.apps.torrentsearchformovies.Helper.ConnectivityHelper;
import com.talveza.apps.torrentsearchformovies.Helper.NavigationHelper;
import com.talveza.apps.torrentsearchformovies.Helper.SharedPreferencesHelper;
import com.talveza.apps.torrentsearchformovies.Interface.OnListStyleClickListener;
import com.talveza.apps.torrentsearchformovies.Interface.OnSheetActionListener;
import com.talveza.apps.torrentsearchformovies.Model.MovieModel;
import com.talveza.apps.torrentsearchformovies.Model.TorrentModel;
import com.talveza.apps.torrentsearchformovies.Types.ListType;
import com.talveza.apps.torrentsearchformovies.Types.SharedPrefType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, PurchasesUpdatedListener
{

    /**
     * Current list layout, held statically so other classes can read it; loaded from preferences
     * in SharedPrefInit and cycled Single, Dual, Triple, Single by the list button.
     */
    public static String listType = "";
    /**
     * In-memory copy of the stored favorites. syncFavoriteList assigns a new list rather than
     * editing this one, so any reference taken before an add or remove keeps the old contents.
     */
    public static List<MovieModel> favoriteList = new ArrayList<>();
    DrawerLayout drawer;
    NavigationView navigationView;
    SearchView searchView;
    LinearLayout ll_searchSetting;
    ImageView iv_drawer;
    ImageView iv_searchSetting;
    public ImageView iv_listSetting;
    Animation animation;
    /**
     * Text of the last submitted search; navigateSearchFragment clears it after use, so a later
     * spinner change searches without it.
     */
    String filter_query = "";

    /**
     * Filter defaults, each overwritten with the API value chosen in its spinner before being
     * joined into the query URL.
     */
    String filter_quality = "all";
    String filter_genre = "all";
    String filter_rating = "0";
    String filter_sort = "rating";
    String filter_order = "desc";

    CardView toolbarCardView;
    Spinner spinner_quality, spinner_genre, spinner_rating, spinner_order;
    /**
     * Page size appended as the limit parameter of every built search URL.
     */
    public static String filter_limit = "50";
    OnListStyleClickListener onListStyleClick;
    OnSheetActionListener onSheetAction;
    /**
     * A Spinner reports its initial selection through onItemSelected, so the four listeners below
     * fire once each while the layout is set up; every listener increments this shared counter and
     * compares it with 4 before navigating, so those setup calls pass without starting a search.
     */
    int spinnerControl = 0;
    /**
     * fetchSuccess turns true only after remote config passes the version checks; isRunning
     * follows onResume and onPause so ads show only while the activity is in the foreground.
     */
    boolean fetchSuccess = false,isRunning=true;
    /**
     * Built by setSearchQuery and read statically by the search screen; stays null until the first
     * search.
     */
    public static String SearchQuery;
    /**
     * Fixed list URLs for latest, top rated and most downloaded movies, each with a limit of 50.
     */
    public static String SearchQueryLatest = "https://yts.am/api/v2/list_movies.json?limit=50&sort_by=date_added&order_by=desc";
    public static String SearchQueryRating = "https://yts.am/api/v2/list_movies.json?limit=50&sort_by=rating&order_by=desc";
    public static String SearchQueryDownloads = "https://yts.am/api/v2/list_movies.json?limit=50&sort_by=download_count&order_by=desc";
    FirebaseRemoteConfig mRemoteConfig;

    private BillingClient mBillingClient;
    /**
     * The one in-app product; buying it or finding it in purchase history sets the ad-block flag.
     */
    private static String mySkuId_1 = "torrent_search_adblock";
    private InterstitialAd mInterstitialAd;
    private static String myInterstitialId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Seconds between ad attempts, read from remote config and multiplied by 1000 for the timer
     * period.
     */
    int ad_time_second;
    /**
     * Created only on the non-premium path after a successful fetch, and cancelled in onDestroy.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Favorites are loaded before any fragment is attached, so favoriteList is never left
        // unset when fragments read it.
        syncFavoriteList();

        // Runs before views and callbacks read preferences, so the list type and ad-block flag
        // already have stored values.
        SharedPrefInit();
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        searchView = findViewById(R.id.searchView);
        ll_searchSetting = findViewById(R.id.ll_searchSetting);
        iv_drawer = findViewById(R.id.iv_drawer);
        iv_searchSetting = findViewById(R.id.iv_searchSetting);
        iv_listSetting = findViewById(R.id.iv_listSetting);
        spinner_quality = findViewById(R.id.spinner_quality);
        spinner_genre = findViewById(R.id.spinner_genre);
        spinner_rating = findViewById(R.id.spinner_rating);
        spinner_order = findViewById(R.id.spinner_order);
        toolbarCardView = findViewById(R.id.toolbarCardView);
        // Short alpha animation played on each toolbar button tap.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);
        searchView.setOnClickListener(this);
        iv_drawer.setOnClickListener(this);
        iv_searchSetting.setOnClickListener(this);
        iv_listSetting.setOnClickListener(this);
        spinner_quality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerControl++;
                // The quality label goes into the URL exactly as shown in the spinner.
                filter_quality = spinner_quality.getSelectedItem().toString();
                if (spinnerControl > 4)
                    navigateSearchFragment();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_genre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerControl++;
                // Lowercased before going into the genre parameter, e.g. "Action" becomes
                // "action".
                filter_genre = spinner_genre.getSelectedItem().toString().toLowerCase();
                if (spinnerControl >= 4)
                    navigateSearchFragment();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spinner_rating.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerControl++;
                filter_rating = spinner_rating.getSelectedItem().toString();
                // Turns the rating label into the minimum_rating number, e.g. "+7" becomes "7" and
                // "All" becomes "0"; any label not listed stays as its raw text.
                if (filter_rating.equals("All"))
                    filter_rating = "0";
                else if (filter_rating.equals("+1"))
                    filter_rating = "1";
                else if (filter_rating.equals("+2"))
                    filter_rating = "2";
                else if (filter_rating.equals("+3"))
                    filter_rating = "3";
                else if (filter_rating.equals("+4"))
                    filter_rating = "4";
                else if (filter_rating.equals("+5"))
                    filter_rating = "5";
                else if (filter_rating.equals("+6"))
                    filter_rating = "6";
                else if (filter_rating.equals("+7"))
                    filter_rating = "7";
                else if (filter_rating.equals("+8"))
                    filter_rating = "8";
                else if (filter_rating.equals("+9"))
                    filter_rating = "9";

                if (spinnerControl > 4)
                    navigateSearchFragment();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_order.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerControl++;
                filter_sort = spinner_order.getSelectedItem().toString();
                // Maps the sort label to a sort field and direction, e.g. "Year(Asc)" gives
                // sort_by=year and order_by=asc; an unmatched label leaves filter_sort as the
                // label and filter_order at its previous value.
                if (filter_sort.equals("Latest")) {
                    filter_sort = "date_added";
                    filter_order = "desc";
                } else if (filter_sort.equals("Year(Asc)")) {
                    filter_sort = "year";
                    filter_order = "asc";
                } else if (filter_sort.equals("Year(Desc)")) {
                    filter_sort = "year";
                    filter_order = "desc";
                } else if (filter_sort.equals("Seeds")) {
                    filter_sort = "seeds";
                    filter_order = "desc";
                } else if (filter_sort.equals("Peers")) {
                    filter_sort = "peers";
                    filter_order = "desc";
                } else if (filter_sort.equals("Rating")) {
                    filter_sort = "rating";
                    filter_order = "desc";
                } else if (filter_sort.equals("Alphabetical")) {
                    filter_sort = "title";
                    filter_order = "asc";
                } else if (filter_sort.equals("Downloads")) {
                    filter_sort = "download_count";
                    filter_order = "desc";
                }
                if (spinnerControl > 4)
                    navigateSearchFragment();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is stored before navigating because setSearchQuery reads it from the
                // field; returning false leaves the SearchView's default submit handling in place.
                filter_query = query;
                navigateSearchFragment();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // With no connection at start-up, a dialog that cannot be dismissed only offers to exit,
        // and no remote config, ads or billing are set up, so fetchSuccess stays false.
        if (!ConnectivityHelper.isConnected(MainActivity.this)) {
            new MaterialDialog.Builder(this)
                    .title(R.string.connection_error)
                    .content(R.string.connection_error_desct)
                    .positiveText("Exit")
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                            // finish alone would leave the process running; System.exit ends it
                            // after the activity closes.
                            System.exit(0);

                        }
                    })
                    .show();
        } else {
            mRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            mRemoteConfig.setConfigSettings(configSettings);
            // Values from the XML defaults apply until fetched values are activated.
            mRemoteConfig.setDefaults(R.xml.config);

            // A cache expiration of 3600 seconds means a fetch within an hour of the last one is
            // served from the cache.
            long cacheExpiration = 3600;
            mRemoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(MainActivity.this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Fetched values become visible to the get calls below only after
                                // activation.
                                mRemoteConfig.activateFetched();

                                boolean force_version = mRemoteConfig.getBoolean("force_version");
                                boolean is_development = mRemoteConfig.getBoolean("is_development");
                                int active_version = Integer.parseInt(mRemoteConfig.getString("active_version"));
                                int development_version = Integer.parseInt(mRemoteConfig.getString("development_version"));
                                ad_time_second = Integer.parseInt(mRemoteConfig.getString("ad_time_second"));
                                // When is_development is on and development_version equals 2, a
                                // dialog that cannot be dismissed ends the app, and the return
                                // skips the update prompt, the home screen and the ad setup.
                                if (is_development && development_version == 2) {
                                    new MaterialDialog.Builder(MainActivity.this)
                                            .title(R.string.error)
                                            .content(R.string.sorry)
                                            .positiveText("Exit")
                                            .cancelable(false)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    finish();
                                                    System.exit(0);

                                                }
                                            }).show();

                                    return;
                                }

                                // An active_version above 2 shows the update prompt, which can be
                                // dismissed only when force_version is false.
                                if (active_version > 2) {
                                    new MaterialDialog.Builder(MainActivity.this)
                                            .title(R.string.version_info)
                                            .content(R.string.version_info_desct)
                                            .positiveText("Update")
                                            .cancelable(!force_version)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    openPlayStore();
                                                }
                                            }).show();
                                }

                                // Example: active_version 3 with force_version true shows only the
                                // update prompt and leaves fetchSuccess false, so drawer and
                                // search stay inert; with force_version false the prompt shows and
                                // the home screen loads as well.
                                if (active_version == 2 || !force_version) {
                                    NavigationHelper.navigateFragmentClearBackStack(MainActivity.this, R.id.content_frame, FragmentHome.class);
                                    fetchSuccess = true;
                                    // Ads and billing start only when the stored flag is "false";
                                    // any other value takes the premium path and hides the buy
                                    // item.
                                    if (SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.GetValue(MainActivity.this, SharedPrefType.AdBlock).equals("false")) {
                                        initAd();
                                        initBilling();
                                        timer = new Timer();
                                        // The first ad attempt comes 5 seconds after start and
                                        // later ones every ad_time_second seconds, e.g. 60 gives a
                                        // period of 60000 ms. TimerTask runs on the timer's own
                                        // thread, so showAd is posted to the UI thread.
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showAd();
                                                    }
                                                });
                                            }
                                        }, 5000, ad_time_second * 1000);
                                    } else
                                        setPremium();
                                }
                            } else
                                showErrorSnack();

                        }
                    });
        }
    }


    /**
     * Builds the billing client with this activity as the purchase listener. Once setup succeeds
     * it checks purchase history for the single product, so a past purchase switches the app to
     * ad-free mode; a failed setup only shows a toast.
     */
    public void initBilling() {
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(mySkuId_1);
                    getPurchasedItems(skuList);
                } else
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.info_buy), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Starts the purchase flow only when the client is connected; the result arrives later in
     * onPurchasesUpdated.
     */
    private void buyProduct(String productId) {
        if (mBillingClient.isReady()) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSku(productId).setType(BillingClient.SkuType.INAPP).build();
            mBillingClient.launchBillingFlow(MainActivity.this, flowParams);
        } else
            Toast.makeText(MainActivity.this, getResources().getString(R.string.info_buy), Toast.LENGTH_SHORT).show();
    }


    /**
     * Each purchase returned is consumed, and a successful consume stores the ad-block flag as
     * "true" and relaunches the app so onCreate takes the premium path. A user cancel is ignored,
     * and any other failure shows a toast.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases)
                mBillingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken) {
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(MainActivity.this, SharedPrefType.AdBlock, "true");
                            restartApp();
                        }

                    }
                });
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {

        } else {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.info_buy_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares every purchase in the history against every requested SKU; the first match stores
     * the flag, relaunches the app, and the return stops both loops.
     */
    public void getPurchasedItems(final List<String> skuList) {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@BillingClient.BillingResponse int responseCode, List<Purchase> purchasesList) {
                if (responseCode == BillingClient.BillingResponse.OK && purchasesList != null)
                    for (Purchase purchase : purchasesList)
                        for (String id : skuList)
                            if (purchase.getSku().equals(id)) {
                                SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(MainActivity.this, SharedPrefType.AdBlock, "true");
                                restartApp();
                                return;
                            }
            }
        });

    }

    /**
     * Creates the interstitial and starts the first load; the listener loads a new ad after a
     * failure and after each close, so a later timer tick can find one ready.
     */
    public void initAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(myInterstitialId);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * The stored flag is checked again on every call, so after a purchase no ad shows even though
     * the timer still runs; an ad shows only when one is loaded and the activity is resumed.
     */
    public void showAd() {
        if (SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.GetValue(this, SharedPrefType.AdBlock).equals("false")) {
            if (mInterstitialAd.isLoaded()&&isRunning) {
                mInterstitialAd.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the timer show ads again once the activity is back in the foreground.
        isRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops timer ticks from showing ads while the activity is not in the foreground.
        isRunning = false;
    }

    // The ad timer and the billing connection end with the activity.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are null-checked because each is created only on the non-premium path after a
        // successful fetch.
        if (timer != null)
            timer.cancel();
        if (mBillingClient != null)
            mBillingClient.endConnection();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Until remote config succeeds every drawer item is ignored, and returning false leaves
        // the item unselected.
        if (!fetchSuccess)
            return false;

        if (id == R.id.nav_home) {

            // Home clears the back stack, while favorites below is pushed on top of the current
            // screen.
            NavigationHelper.navigateFragmentClearBackStack(this, R.id.content_frame, FragmentHome.class);

        } else if (id == R.id.nav_favorites) {

            NavigationHelper.navigateFragment(this, R.id.content_frame, FragmentFavorites.class);

        } else if (id == R.id.nav_share) {
            // Shares the app's store page link as plain text through a chooser.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName());
            startActivity(Intent.createChooser(i, "Share this App!"));
        } else if (id == R.id.nav_rate) {
            openPlayStore();
        } else if (id == R.id.nav_buy) {
            // Confirming the dialog starts the purchase of the single product; cancel only closes
            // the dialog.
            new MaterialDialog.Builder(this)
                    .title(R.string.buy_title)
                    .content(R.string.buy_desct)
                    .positiveText("Buy")
                    .negativeText("Cancel")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            buyProduct(mySkuId_1);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        // Closes the drawer and hides the keyboard after every handled item.
        setStateDrawerLayout(false);
        return true;
    }

    public void setPremium() {
        // Hides the buy item so a premium user is not offered the purchase again.
        navigationView.getMenu().findItem(R.id.nav_buy).setVisible(false);
    }


    /**
     * True lets the toolbar card scroll away and return on any upward scroll; false keeps only
     * enter-always, so it stays fixed. The params are set back on the view so the change takes
     * effect.
     */
    public void setScroll(boolean isScroll) {
        AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) toolbarCardView.getLayoutParams();

        if (isScroll)
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        else
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        toolbarCardView.setLayoutParams(params);
    }

    /**
     * Registered by a fragment; the list-style button calls it only after fetchSuccess.
     */
    public void setOnListStyleClickListener(OnListStyleClickListener onListStyleClick) {
        this.onListStyleClick = onListStyleClick;
    }

    /**
     * Registered by a fragment; the bottom sheet reports the new favorite state through it.
     */
    public void setOnSheetActionListener(OnSheetActionListener onSheetAction) {
        this.onSheetAction = onSheetAction;
    }

    private void setSearchQuery() {
        // With the defaults and a query of "star wars", this gives quality=all, minimum_rating=0,
        // genre=all, sort_by=rating, order_by=desc, query_term=star%20wars, limit=50; only the
        // query text is URI-encoded.
        SearchQuery = "https://yts.am/api/v2/list_movies.json" +
                "?quality=" + filter_quality
                + "&minimum_rating=" + filter_rating
                + "&genre=" + filter_genre
                + "&sort_by=" + filter_sort
                + "&order_by=" + filter_order
                + "&query_term=" + Uri.encode(filter_query)
                + "&limit=" + filter_limit;
    }

    private void SharedPrefInit() {
        // An empty stored list type is replaced by Triple, which is saved and used.
        if (SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.GetValue(this, SharedPrefType.ListType).equals("")) {
            SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(this, SharedPrefType.ListType, ListType.Triple);
            listType = ListType.Triple;
        } else
            listType = SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.GetValue(this, SharedPrefType.ListType);

        // An empty ad-block value is stored as "false", which makes onCreate start ads and
        // billing.
        if (SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.GetValue(this, SharedPrefType.AdBlock).equals("")) {
            SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(this, SharedPrefType.AdBlock, "false");
        }
    }

    private void setStateDrawerLayout(boolean state) {
        // Opening is immediate, while closing is posted 200 ms later and only when the drawer is
        // open; the keyboard is hidden either way.
        if (state)
            drawer.openDrawer(GravityCompat.START, true);
        else if (drawer.isDrawerOpen(GravityCompat.START))
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }, 200);

        hideKeyboard();

    }

    /**
     * Does nothing before remote config succeeds. Otherwise it builds the URL first, because the
     * query text is cleared right after, then empties the search box and pushes the search
     * fragment, which reads SearchQuery.
     */
    private void navigateSearchFragment() {
        if (fetchSuccess) {
            setSearchQuery();
            filter_query = "";
            searchView.clearFocus();
            searchView.setQuery("", false);
            NavigationHelper.navigateFragment(this, R.id.content_frame, FragmentSearch.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_drawer:
                // The drawer button opens the drawer, and the settings button toggles the filter
                // panel between visible and gone.
                iv_drawer.startAnimation(animation);
                setStateDrawerLayout(true);
                break;
            case R.id.iv_searchSetting:

                iv_searchSetting.startAnimation(animation);
                if (ll_searchSetting.getVisibility() == View.GONE)
                    ll_searchSetting.setVisibility(View.VISIBLE);
                else
                    ll_searchSetting.setVisibility(View.GONE);

                break;
            case R.id.iv_listSetting:
                iv_listSetting.startAnimation(animation);
                // Any value other than Single or Dual moves to Single; the new type is saved at
                // once, and the fragment is told to redraw only once a fragment has loaded after
                // fetchSuccess.
                if (listType.equals(ListType.Single))
                    listType = ListType.Dual;
                else if (listType.equals(ListType.Dual))
                    listType = ListType.Triple;
                else
                    listType = ListType.Single;
                SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(this, SharedPrefType.ListType, listType);
                if (fetchSuccess)
                    onListStyleClick.onClick();
                break;

        }
    }

    public void syncFavoriteList() {
        // Reads the stored list; when the helper returns null, an empty list is used.
        favoriteList = SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.getArrayList(this, SharedPrefType.FavoriteType);
        if (favoriteList == null)
            favoriteList = new ArrayList<>();
    }

    public void addFavorite(MovieModel model) {
        // Reads the stored list again rather than using favoriteList, appends the movie, saves it,
        // then refreshes the in-memory copy.
        List<MovieModel> tempFavorite = SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.getArrayList(this, SharedPrefType.FavoriteType);
        if (tempFavorite == null)
            tempFavorite = new ArrayList<>();
        tempFavorite.add(model);
        SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.saveArrayList(tempFavorite, this, SharedPrefType.FavoriteType);
        syncFavoriteList();

    }

    public void removeFavorite(MovieModel model) {
        List<MovieModel> tempFavorite = SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.getArrayList(this, SharedPrefType.FavoriteType);
        // Removes only the first stored entry whose id matches, then saves and refreshes the
        // in-memory copy.
        for (int x = 0; x < tempFavorite.size(); x++) {
            if (model.getId() == tempFavorite.get(x).getId()) {
                tempFavorite.remove(x);
                break;
            }
        }
        SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.saveArrayList(tempFavorite, this, SharedPrefType.FavoriteType);
        syncFavoriteList();

    }

    /**
     * Builds a bottom sheet of detail, magnet copy and favorite toggle actions for one movie.
     */
    public void showBottomSheetDialog(final MovieModel model) {

        View view = getLayoutInflater().inflate(R.layout.fragment_bottom_sheet_dialog, null);

        final LinearLayout detailLayout = view.findViewById(R.id.ll_action_detail);
        final LinearLayout downloadLayout = view.findViewById(R.id.ll_action_download);
        LinearLayout favLayout = view.findViewById(R.id.ll_action_fav);
        ImageView iv_fav = view.findViewById(R.id.iv_fav);
        TextView tv_fav = view.findViewById(R.id.tv_fav);

        // Stays empty when no torrent's quality contains 720p or 1080p.
        String magnet = "";

        // first torrent that is 720p or 1080p
        if (model.getTorrents() != null && model.getTorrents().size() > 0) {
            for (TorrentModel torrent : model.getTorrents()) {
                // Example: torrents listed as 3D, 1080p, 720p pick the 1080p one, because the loop
                // stops at the first torrent matching either quality; 720p wins only when it comes
                // first in the list.
                if (torrent.getQuality().contains("720p")) {
                    // The magnet link is built from the torrent's hash alone.
                    magnet = "magnet:?xt=urn:btih:" + torrent.getHash();
                    break;
                } else if (torrent.getQuality().contains("1080p")) {
                    magnet = "magnet:?xt=urn:btih:" + torrent.getHash();
                    break;
                }

            }
        }

        // The label follows the favorite flag as it stands when the sheet opens.
        if (model.getFavorite())
            tv_fav.setText(getText(R.string.bottom_sheet_fav_rem));
        else
            tv_fav.setText(getText(R.string.bottom_sheet_fav_add));

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();

        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentDetail fragmentDetail = new FragmentDetail();
                Bundle data = new Bundle();
                // The detail fragment receives the whole model, serialized under the key "model".
                data.putSerializable("model", model);
                fragmentDetail.setArguments(data);

                NavigationHelper.navigateFragment(MainActivity.this, R.id.content_frame, fragmentDetail);

                dialog.dismiss();
            }
        });

        // A final copy is needed for the anonymous listener to capture the value.
        final String finalMagnet = magnet;
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Copies the magnet link to the clipboard, then offers to share it from the
                // snackbar.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("magnet", finalMagnet);
                clipboard.setPrimaryClip(clip);
                showMagnetSnack(finalMagnet);


            }
        });

        favLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles based on the flag read when tapped and tells the listening fragment the
                // new state, true for added and false for removed.
                if (model.getFavorite()) {
                    removeFavorite(model);
                    onSheetAction.onAction(false);
                } else {
                    addFavorite(model);
                    onSheetAction.onAction(true);
                }
                dialog.dismiss();
            }
        });

    }

    public void checkConnection() {
        // Shows a snackbar only when offline; its Check action runs this again, so the snackbar
        // returns while the device stays offline.
        showSnackConnection(ConnectivityHelper.isConnected(this));
    }

    public void showSnackConnection(boolean isConnected) {
        if (!isConnected) {
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), getText(R.string.connection_error), Snackbar.LENGTH_LONG);
            snackbar.setAction("Check", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                    checkConnection();
                }
            });
            snackbar.show();
            hideKeyboard();
        }
    }

    public void showDownloadSnack(final String text) {

        // Every download notice also tries to show an ad.
        showAd();

        final Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), "Path:'Download/Torrent'", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Open Folder", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On Samsung devices the Samsung file app is launched with its start path set to
                // the public Downloads folder; other devices open the system downloads view.
                if (isSamsung()) {
                    Intent i = MainActivity.this.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");
                    i.setAction("samsung.myfiles.intent.action.LAUNCH_MY_FILES");
                    i.putExtra("samsung.myfiles.intent.extra.START_PATH", getDownloadsFile().getPath());
                    MainActivity.this.startActivity(i);
                } else {
                    Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    startActivity(intent);
                }

                snackbar.dismiss();
            }
        });
        snackbar.show();
        hideKeyboard();
    }

    public static boolean isSamsung() {
        // Case-insensitive substring match on the manufacturer; a null manufacturer gives false.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            return manufacturer.toLowerCase().contains("samsung");
        }
        return false;
    }

    public static File getDownloadsFile() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public void showMagnetSnack(final String text) {


        // Every magnet copy also tries to show an ad.
        showAd();

        final Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), "Copied Clipboard", Snackbar.LENGTH_LONG);
        snackbar.setAction("Share", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Share sends the magnet text as plain text through a chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                MainActivity.this.startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });
        snackbar.show();
        hideKeyboard();
    }

    public void showErrorSnack() {
        // Generic error notice, also used when the remote config fetch fails.
        Snackbar.make(findViewById(R.id.coordinator), getText(R.string.sorry), Snackbar.LENGTH_LONG).show();
        hideKeyboard();
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from.
        if (view == null) {

            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void restartApp() {
        // Relaunches the app's launcher activity in a new task with clear-top and finishes this
        // one, so the next onCreate reads the updated ad-block flag.
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(
                getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
        finish();
    }

    private void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            // Tries the market URI first; when no app handles it, the ActivityNotFoundException
            // falls back to the store's web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
