/*
 * Runs the main VPN dashboard: one connect button drives connecting, cancelling, disconnecting and
 * retrying, and a side drawer opens the other screens, links, sharing and support mail. A tap on
 * connect fetches credentials from the profile held by the application object and passes them to a
 * VpnManager built in onCreate. From then on, the manager's state callbacks in onStateChanged
 * decide which look the button and the animated bokeh view take. The flags connectingInProgress,
 * connectPending, retryPending and skipNextRefresh, plus static fields in AppConstants, carry each
 * attempt across these callbacks and across activity restarts. Native and interstitial ads are
 * loaded when enabled in Prefs, and a rating prompt can be shown at startup.
 */
package net.quavelix.keyvpn.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtavo.client.ApiException;
import com.valtavo.client.Callback;
import com.valtavo.client.TransportProtocol;
import com.valtavo.client.VpnApi;
import com.valtavo.client.VpnManager;
import com.valtavo.client.error.ForbiddenException;
import com.valtavo.client.response.CountryInfo;
import com.valtavo.client.response.CredentialsResponse;
import com.valtavo.client.response.RemainingTrafficResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.navigation.NavigationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.quavelix.keyvpn.GeApp;
import net.quavelix.keyvpn.R;
import net.quavelix.keyvpn.adapter.RegionListAdapter;
import net.quavelix.keyvpn.core.MainHelper;
import net.quavelix.keyvpn.dialogs.DisconnectDialog;
import net.quavelix.keyvpn.dialogs.ErrorDialog;
import net.quavelix.keyvpn.dialogs.RegionChooserDialog;
import net.quavelix.keyvpn.model.HostPort;
import net.quavelix.keyvpn.utils.AppBootstrap;
import net.quavelix.keyvpn.utils.AppConstants;
import net.quavelix.keyvpn.utils.Analytics;
import net.quavelix.keyvpn.utils.Prefs;
import net.quavelix.keyvpn.views.lightview.LightView;
import net.quavelix.keyvpn.views.rating.RateDialogFragment;
import net.quavelix.keyvpn.views.rating.RatingHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Listens to VPN state and country events and to the disconnect, region chooser, error and rating
 * dialogs, all of which call back into this single activity.
 */
public class MainActivity extends AppCompatActivity implements VpnManager.StateListener , VpnManager.CountryListener, DisconnectDialog.DisconnectListener, RegionChooserDialog.RegionChooserListener, ErrorDialog.OnDialogActionListener, ErrorDialog.OnNetworkDialogListener, RateDialogFragment.RateDialogListener {

    private static final String TAG = "MainActivity";

    private static int[] sheldonStatusLabels = new int[] {
            R.string.sheldon_status_a,
            R.string.sheldon_status_b,
            R.string.sheldon_status_c
    };

    /**
     * Built once per activity instance in onCreate, then started in onStart and stopped in onStop,
     * so state callbacks arrive only while the activity is visible.
     */
    private VpnManager vpnManager;
    ErrorDialog permissionDialog = null;

    /**
     * Five-second countdown created by startConnecting while an interstitial loads; it is
     * cancelled once an ad is shown and again in onDestroy.
     */
    CountDownTimer connectTimer = null;
    CountDownTimer trafficTimer = null;
    @BindView(R.id.menu_iv)
    FrameLayout menuIv;
    @BindView(R.id.locations_btn)
    LinearLayout locationsBtn;
    @BindView(R.id.location_icon)
    AppCompatImageView locationIcon;
    @BindView(R.id.location_title)
    TextView locationTitle;
    @BindView(R.id.fl_adplaceholder)
    FrameLayout adFrameLayout;
    @BindView(R.id.badge_iv)
    AppCompatImageView badgeIv;
    @BindView(R.id.help_btn)
    FrameLayout helpBtn;
    @BindView(R.id.container)
    ViewGroup container;
    @BindView(R.id.connect_button)
    TextView connectButton;

    private SharedPreferences appPrefs;

    private Handler handler = new Handler();
    /**
     * Delays the rating dialog by 300 ms; see showRatingDialog.
     */
    private Handler ratingHandler = new Handler();
    /**
     * Bound to the main looper, so trafficUpdater runs on the UI thread even when re-posted from a
     * network callback thread.
     */
    private Handler trafficHandler = new Handler(Looper.getMainLooper());
    /**
     * True from a connect tap until updateConnectionState; while it is set, a CONNECTING callback
     * does not redraw the button.
     */
    boolean connectingInProgress = false;
    boolean cancelRequested = false;
    /**
     * Marks a connect attempt still in flight; if NOT_CONNECTED arrives while it is true, the
     * attempt counts as failed and the error look is shown.
     */
    boolean connectPending = false;
    /**
     * Keeps the error and retry look on screen, because updateConnectionState skips the
     * disconnected redraw while this is set.
     */
    boolean retryPending = false;
    boolean pendingFlag = false;
    /**
     * Set when VPN permission is granted so the onResume that follows does not redraw over the
     * in-progress connect look; consumed after one use.
     */
    boolean skipNextRefresh = false;

    private Runnable noOpRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Incremented by each showErrorState call in this instance and passed on to showRetryButton.
     */
    private int errorCount = 0;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private SharedPreferences defaultPrefs;
    private InterstitialAd interstitialAd;
    /**
     * Native ad currently shown in the ad frame; the previous one is destroyed before it is
     * replaced, and this one is destroyed in onDestroy.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Separate native ad loaded in advance and handed to DisconnectDialog when the user taps
     * connect while connected; it may be null.
     */
    private UnifiedNativeAd prefetchedNativeAd;
    public View omrButton;
    public RateDialogFragment ratingDialog;
    private Animation fadeInAnimation, fadeOutAnimation;
    public float fadeDistance;
    View omrContainer;
    private View omrLargeImage;
    LightView bokehView;
    private float smallButtonScale;

    /**
     * Self-rescheduling polling loop. pollTrafficStats re-posts this runnable one second after
     * each server reply. It is removed in showDisconnectedState and onDestroy, and removed and
     * re-posted in showConnectedState.
     */
    final Runnable trafficUpdater = new Runnable() {
        @Override
        public void run() {
            pollTrafficStats();
        }
    };

    /**
     * Binds the views, wires the drawer, decides whether to show the rating prompt, and builds the
     * VPN manager last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Must follow setContentView, because the @BindView fields are resolved from the inflated
        // layout.
        ButterKnife.bind(this);
        drawerLayout = findViewById(R.id.dashboard_drawer_layout);
        navigationView = findViewById(R.id.nv);
        navigationView.setItemIconTintList(null);
        MenuItem settingsItem = navigationView.getMenu().findItem(R.id.settings);
        smallButtonScale = AppBootstrap.getFraction(getResources(), R.fraction.omr_button_small_size_factor);

        //Animations
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_500_accel);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_500);
        fadeDistance = getResources().getDimensionPixelSize(R.dimen.home_omr_fade_distance);

        omrContainer = findViewById(R.id.omr_container);
        omrContainer.startAnimation(fadeInAnimation);
        omrLargeImage = findViewById(R.id.image_omr_large);
        omrButton = findViewById(R.id.btn_omr);
        bokehView = findViewById(R.id.omr_bokeh);
        // A tap on the bokeh view behaves like the connect button, passing a null view.
        bokehView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConnectBtnClick(null);
            }
        });
        bokehView.setColorEnabled(true);
        omrButton.setBackgroundResource(R.drawable.connect_btn);

        // settingsItem was looked up earlier, so the settings entry can be hidden before the
        // drawer is shown.
        if(Prefs.isSettingsHidden(getApplicationContext()))
            settingsItem.setVisible(false);
        // Every branch closes the drawer before leaving the screen, and returning true marks the
        // tapped item as handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.about:
                        drawerLayout.closeDrawer(Gravity.START);
                        Intent intent = new Intent(MainActivity.this, AboutUsActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
                        break;

                    case R.id.settings:
                        drawerLayout.closeDrawer(Gravity.START);
                        Intent settings = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(settings);
                        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
                        break;

                    case R.id.contact:
                        drawerLayout.closeDrawer(Gravity.START);
                        Intent contactIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto","support@mail.example", null));
                        contactIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact From App : ");
                        startActivity(Intent.createChooser(contactIntent, "Contact KeyVPN"));
                        break;

                    // Records the vote permanently in the default prefs and clears the
                    // process-wide flag, so the startup prompt in onCreate does not show again.
                    case R.id.rate:
                        drawerLayout.closeDrawer(Gravity.START);
                        AppConstants.showRatingPrompt = false;
                        defaultPrefs.edit().putBoolean("voted", true).apply();
                        RatingHelper.show(MainActivity.this,"");
                        break;

                    case R.id.privacy_policy:
                        drawerLayout.closeDrawer(Gravity.START);
                        Intent privacy_policy = new Intent(Intent.ACTION_VIEW,
                                Uri.parse( "https://exampleapp.wordpress.com/privacy-policy/"));
                        startActivity(privacy_policy);
                        break;

                    case R.id.twitter:
                        drawerLayout.closeDrawer(Gravity.START);
                        Intent twitPage = new Intent(Intent.ACTION_VIEW,
                                Uri.parse( "https://twitter.com/ExampleApp"));
                        startActivity(twitPage);
                        break;

                    case R.id.facebook:
                        drawerLayout.closeDrawer(Gravity.START);
                        Intent faceBookPage = new Intent(Intent.ACTION_VIEW,
                                Uri.parse( "https://www.facebook.com/exampleapp/"));
                        startActivity(faceBookPage);
                        break;

                    case R.id.instagram:
                        drawerLayout.closeDrawer(Gravity.START);
                        Intent instagramStory = new Intent(Intent.ACTION_VIEW,
                                Uri.parse( "https://www.instagram.com/example.app/"));
                        startActivity(instagramStory);
                        break;

                    case R.id.telegram:
                        drawerLayout.closeDrawer(Gravity.START);
                        Intent tgPage = new Intent(Intent.ACTION_VIEW,
                                Uri.parse( "https://t.me/ExampleApp"));
                        startActivity(tgPage);
                        break;
                    // Builds a support mail whose body opens with blank lines for the user's text,
                    // followed by a fixed block of device details: carrier, language, network
                    // type, app version, SDK level, manufacturer and model.
                    case R.id.support:
                        drawerLayout.closeDrawer(Gravity.START);
                        Intent supportIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto","support@mail.example", null));
                        String carrier = "Carrier: " +
                                ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName() + "\n";
                        String language = "Language: " +
                                AppBootstrap.getLocale(getApplicationContext()).getLanguage() + "\n";


                        String networkType = "Network Type: " +
                                AppBootstrap.getNetworkType(getApplicationContext()) + "\n";
                        // The version line is a literal in the code and is not read from the
                        // package.
                        String appVersion = "App Version: " + "1.0" + "\n";
                        String apiLevel = "OS: " + Build.VERSION.SDK_INT + "\n";
                        String brand = Build.MANUFACTURER + " " + Build.MODEL;

                        supportIntent.putExtra(Intent.EXTRA_SUBJECT, "Support From App : ");

                        supportIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n\n\n\n\n" +
                                "\n--- Don't edit anyrhing below ---\n" +
                                carrier +
                                language +
                                networkType +
                                appVersion +
                                apiLevel +
                                "Device: " + brand + "\n" +
                                "--- Don't edit anyrhing above ---");
                        startActivity(Intent.createChooser(supportIntent, "Get Support From KeyVPN"));
                        break;

                    case R.id.share:
                        drawerLayout.closeDrawer(Gravity.START);
                        Intent intentShare = new Intent(Intent.ACTION_SEND);
                        intentShare.setType("text/plain");
                        intentShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_gevpn));
                        // The store link is built from the runtime package name, so it follows
                        // whatever application id is installed.
                        intentShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_gevpn) + "\n" + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                        startActivity(Intent.createChooser(intentShare,getResources().getString(R.string.share_gevpn_title)));
                        break;
                }

                return true;
            }
        });

        // The drawer listener also reads defaultPrefs, but only on later taps, so assigning it
        // here comes in time.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The prompt is considered only on a later launch, when no vote is stored and the
        // process-wide flag is still true. On a first launch the else branch stores not_first_time
        // instead and shows nothing.
        if (defaultPrefs.getBoolean("not_first_time", false) && !defaultPrefs.getBoolean("voted", false) && AppConstants.showRatingPrompt){

            // Holds the time the user chose "later", written by onNetworkLater or onNeutral in the
            // same yyyy-MM-dd HH:mm:ss pattern used to parse it here. An empty value means the
            // prompt has never been deferred.
            String last = defaultPrefs.getString("not_interested_day", "");
            boolean showPrompt;
            if (!last.equals("")) {
                Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date lastCal = null;
                try {
                    lastCal = sdf.parse(last);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long diff = currentTime.getTime() - lastCal.getTime();
                // TimeUnit.DAYS.convert truncates, so only whole days count: 9 days 23 hours
                // becomes 9 and keeps the prompt hidden, while exactly 10 days shows it.
                showPrompt = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) >= 10;
            } else
                showPrompt = true;

            if(showPrompt) {
                // The dialog appears after a 300 ms delay, but the flag is cleared at once, so an
                // activity recreated in the same process does not prompt a second time.
                showRatingDialog(this,getSupportFragmentManager());
                AppConstants.showRatingPrompt = false;
            }
        }else {
            if (!defaultPrefs.getBoolean("not_first_time", false))
                defaultPrefs.edit().putBoolean("not_first_time", true).apply();
        }

        appPrefs = getBaseContext().getSharedPreferences(
                "net.quavelix.keyvpn.prefs", Context.MODE_PRIVATE);

        // Initialize VPN manager using the Builder pattern
        vpnManager = VpnManager.newBuilder(this)
                .setStateListener(this)
                .setCountryListener(this)
                .build();

        // Published through a static field so other components can reach the manager; each new
        // activity instance replaces it.
        AppConstants.sharedVpnManager = vpnManager;

        helpBtn.setOnClickListener(view -> openHelp(view));

    }

    /**
     * Opens the help screen with the same slide transition the drawer entries use.
     */
    private void openHelp(View view) {
        Intent intent = new Intent(MainActivity.this, HelpActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
    }

    /**
     * Fills prefetchedNativeAd for the disconnect dialog, using an ad unit id stored
     * Base64-encoded in Prefs and decoded here. adReady becomes true on success and on failure
     * alike, so it means the load attempt has finished, not that an ad exists.
     */
    private void prefetchNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(MainActivity.this,
                new String(Base64.decode(Prefs.getNativeAdId(getApplicationContext())
                        , Base64.DEFAULT)))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
                        AppConstants.adReady = true;
                        prefetchedNativeAd = unifiedNativeAd;

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        AppConstants.adReady = true;
                    }
                }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Requests a fresh native ad for the ad frame on every onResume. On load it destroys the ad
     * previously shown, inflates the ad layout, fills it and swaps it into the frame. Video starts
     * muted, and a failed load leaves the frame as it was.
     */
    private void loadNativeAd() {


        AdLoader.Builder adLoader = new AdLoader.Builder(MainActivity.this,
                new String(Base64.decode(Prefs.getNativeAdId(getApplicationContext())
                        , Base64.DEFAULT)))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Destroying the old ad before dropping the reference releases its
                        // resources, since the frame is about to show the new one.
                        if(nativeAd != null) nativeAd.destroy();
                        nativeAd = unifiedNativeAd;
                        adFrameLayout = findViewById(R.id.fl_adplaceholder);
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                        populateNativeAdView(unifiedNativeAd, adView);
                        adFrameLayout.removeAllViews();
                        adFrameLayout.addView(adView);
                    }
                });

        VideoOptions adOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        adLoader.withNativeAdOptions(new NativeAdOptions.Builder()
                .setVideoOptions(adOptions)
                .build());
        adLoader.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers the headline, call-to-action, icon and media views with the ad view before
     * setNativeAd, as the ads SDK needs, so it can attach click and impression tracking to them.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing call to action is hidden with INVISIBLE, which keeps its layout space, while a
        // missing icon below uses GONE and collapses it.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            String text = nativeAd.getCallToAction();
            // Each space becomes a line break so the words stack on the button, for example
            // "Install Now" shows as two lines.
            if (text.indexOf(" ") != -1){
                text = text.replace(" ", "\n");
            }
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(text);
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

        nativeAd.getVideoController();
    }

    /**
     * Releases the displayed ad, stops the traffic loop and cancels the connect timer so that none
     * of them touch views after destruction.
     */
    @Override
    protected void onDestroy() {
        if(nativeAd != null) nativeAd.destroy();
        trafficHandler.removeCallbacks(trafficUpdater);
        cancelConnectTimer();
        super.onDestroy();
    }

    /**
     * Runs when the VPN first reports CONNECTED with ads enabled. It disables the button, shows
     * the connecting look, and starts a 5 s timer that ticks about every second while an
     * interstitial loads. The first tick that finds the ad loaded shows it and switches to the
     * connected look; otherwise onFinish switches the look after 5 s without an ad.
     */
    private void startConnecting() {
        connectButton.setEnabled(false);
        showConnectingState();
        setConnectButtonState(R.string.connecting_button_label, false);
        // CountDownTimer delivers its ticks through the main looper after this method returns, so
        // the interstitialAd assigned below is already in place when the first tick runs.
        connectTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
                if(interstitialAd != null && interstitialAd.isLoaded()) {
                    connectButton.setEnabled(true);
                    // Cancelling here stops further ticks and onFinish, so the ad is shown only
                    // once and the state is refreshed only once.
                    cancelConnectTimer();
                    updateConnectionState();
                    interstitialAd.show();
                    Analytics.logConnectSuccess(getBaseContext());
                }
            }

            @Override
            public void onFinish() {
                // The button is re-enabled whichever branch runs, so it never stays disabled after
                // the countdown.
                connectButton.setEnabled(true);
                if(interstitialAd != null && interstitialAd.isLoaded()) {
                    updateConnectionState();
                    interstitialAd.show();
                    Analytics.logConnectSuccess(getBaseContext());
                } else {
                    Analytics.logConnectFailure(getBaseContext());
                    updateConnectionState();
                }
            }
        };
        connectTimer.start();
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
    }

    /**
     * Safe to call before any timer exists; cancelling a timer that has already finished has no
     * effect.
     */
    void cancelConnectTimer() {
        if(connectTimer != null) connectTimer.cancel();
    }

    /**
     * Creates a new ad object for each attempt. Its listener does nothing, so readiness is noticed
     * only through the timer's polling of isLoaded.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(new String(Base64.decode(Prefs.getInterstitialAdId(getApplicationContext())
                , Base64.DEFAULT)));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }


        });
        return interstitialAd;
    }

    /**
     * Loads into the interstitialAd field, so createInterstitialAd must already have been assigned
     * to it, as startConnecting does.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Toggles the drawer: opens it when closed and closes it when open.
     */
    @OnClick(R.id.menu_iv)
    public void onMenuClick(View view) {
        if(!drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.openDrawer(Gravity.START);
        else
            drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    protected void onStart() {
        super.onStart();
        vpnManager.start();
    }

    /**
     * Refreshes everything another screen may have changed while this one was hidden: the badge,
     * the ads, the location label, and the button look unless skipNextRefresh asks for one skip.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateBadgeVisibility();


        if(Prefs.isAdsEnabled(getApplicationContext())) {
            adFrameLayout.setVisibility(View.VISIBLE);
            loadNativeAd();
            // A new prefetch starts only when none is held; adReady is reset first so it reads
            // false while the request is in flight.
            if (prefetchedNativeAd == null) {
                AppConstants.adReady = false;
                prefetchNativeAd();
            }
        } else {
            adFrameLayout.setVisibility(View.GONE);
        }
        // The selected region is static state and may have been changed on another screen.
        setLocationDisplay(AppConstants.selectedRegion);
        if (skipNextRefresh)
            skipNextRefresh = false;
        else
            updateConnectionState();
    }

    private void updateBadgeVisibility() {
        if(Prefs.isBadgeHidden(getApplicationContext()))
            badgeIv.setVisibility(View.GONE);
        else
            badgeIv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        vpnManager.stop();
    }

    /**
     * Calls super first, then forwards every result unchanged to the VPN manager.
     */
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        vpnManager.onActivityResult(request, response, data);
    }

    /**
     * Clears pendingRegionChange before disconnecting, so the NOT_CONNECTED callback that follows
     * does not reconnect automatically.
     */
    private void disconnectVpn() {
        // Requesting disconnect
        AppConstants.pendingRegionChange = false;
        vpnManager.disconnect();
    }

    /**
     * Manager-driven refresh; redraws from the current state.
     */
    @Override
    public void onVpnRefresh() {
        updateConnectionState();
    }

    /**
     * Maps manager states to the UI. CONNECTING shows the cancel look unless a tap started the
     * attempt, which already drew it. CONNECTED runs the interstitial flow only on the first
     * transition, and NOT_CONNECTED either reconnects for a pending region change, redraws, or
     * reports a failed attempt.
     */
    @Override
    public void onStateChanged(VpnManager.State state) {
        if(state == VpnManager.State.CONNECTING) {
            if(!connectingInProgress) showCancelState();
        } else if(state == VpnManager.State.CONNECTED) {
            // wasConnected is static, so a recreated activity that finds the VPN already up just
            // redraws and does not show another interstitial.
            if(AppConstants.wasConnected) {
                updateConnectionState();
            } else {
                if(Prefs.isAdsEnabled(getApplicationContext()))
                    startConnecting();
                else
                    updateConnectionState();
            }
            AppConstants.wasConnected = true;
        } else if(state == VpnManager.State.NOT_CONNECTED) {
            AppConstants.wasConnected = false;
            // Set by onCountrySelected: the disconnect it triggered has finished, so connecting
            // again applies the new country.
            if (AppConstants.pendingRegionChange) {
                AppConstants.pendingRegionChange = false;
                onConnectBtnClick(null);
            } else if (!connectPending)
                updateConnectionState();
            else {
                // NOT_CONNECTED while an attempt was pending means it ended without connecting, so
                // the retry look replaces the disconnected one.
                connectPending = false;
                retryPending = true;
                showErrorState();
            }
        }
    }

    /**
     * When permission is denied, a non-cancelable error dialog is shown and the pending attempt is
     * torn down. When it is granted, the next onResume is told not to redraw.
     */
    @Override
    public void onPermissionResult(boolean granted) {
        if(!granted) {
            permissionDialog = new ErrorDialog.Builder()
                    .setCancelable(false)
                    .setTitle("Unable To Connect")
                    .setDescription("You haven't granted VPN permission, please allow KeyVPN to connect VPN")
                    .setHeader("Error")
                    .setDrawable(R.drawable.svg_ic_dialog_lost)
                    .setButtonCount(0)
                    .setPositiveText("Ok").build();
            permissionDialog.show(getSupportFragmentManager(), null);
            disconnectVpn();
        } else {
            skipNextRefresh = true;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper, which the font library needs in
        // order to apply its fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Acts on the manager's state. NOT_CONNECTED starts an attempt, CONNECTED opens the disconnect
     * dialog, and any other state such as CONNECTING cancels. Before cancelling, connectPending is
     * cleared so the resulting NOT_CONNECTED callback shows the plain disconnected look rather
     * than an error.
     */
    @OnClick(R.id.connect_button)
    public void onConnectBtnClick(View view) {
        if(vpnManager.getState() == VpnManager.State.NOT_CONNECTED) {
            final VpnApi profile = ((GeApp) getApplication()).getProfile();
            // A random city is picked only for the first connect while auto-connect is set and the
            // region list is ready and non-empty. For a list of 4, nextInt(4) picks an index from
            // 0 to 3.
            if(AppConstants.shouldAutoConnect && AppConstants.regionsReady &&
                    AppConstants.randomCityCodes.size() != 0) {
                Random r = new Random();
                int x = r.nextInt(AppConstants.randomCityCodes.size());
                profile.setRegion(AppConstants.randomCityCodes.get(x));
            }
            // Cleared whether or not a random city was used, so later taps keep the chosen region.
            AppConstants.shouldAutoConnect = false;
            connectingInProgress = true;
            connectPending = true;
            if(retryPending) {
                retryPending = false;
            }
            showCancelState();
            // Only the exact stored string "UDP" selects UDP; any other value, lowercase "udp"
            // included, falls back to TCP.
            final TransportProtocol selectedProtocol =
                    Prefs.getTransportProtocol(getApplicationContext()).equals("UDP") ? TransportProtocol.UDP : TransportProtocol.TCP;
            profile.fetchCredentials(selectedProtocol, new Callback<CredentialsResponse>() {
                @Override
                public void onSuccess(CredentialsResponse credentialsResponse) {
                    // With TCP and the port-443 preference on, the port returned by the server is
                    // replaced by "443" before connecting.
                    if(selectedProtocol == TransportProtocol.TCP && Prefs.isPort443Enabled(getApplicationContext()))
                        credentialsResponse.setPort("443");
                    vpnManager.connect(credentialsResponse, MainActivity.this);
                }

                @Override
                public void onFailure(ApiException apiException) {
                    // Uses the cause when there is one, otherwise the exception itself, so a
                    // ForbiddenException is detected whether it is wrapped or thrown directly.
                    Throwable cause = apiException.getCause() != null ? apiException.getCause() : apiException;
                    retryPending = true;
                    showErrorState();
                    if(cause instanceof ForbiddenException) {
                        ((GeApp) getApplication()).getProfile().clearCredentials();
                        updateConnectionState();
                    }
                }
            });
        } else if(vpnManager.getState() == VpnManager.State.CONNECTED) {
            // prefetchedNativeAd can be null when no prefetch has completed; the dialog receives
            // it as it is.
            DisconnectDialog.newInstance(prefetchedNativeAd).show(getSupportFragmentManager(), DisconnectDialog.TAG);
        } else {
            connectPending = false;
            cancelRequested = true;
            vpnManager.disconnect();
            return;
        }
    }

    @OnClick(R.id.locations_btn)
    public void onServerChooserClick(View view) {
        // The chosen region comes back through onCountrySelected.
        RegionChooserDialog.newInstance().show(getSupportFragmentManager(), RegionChooserDialog.TAG);
    }

    /**
     * Clears connectingInProgress and connectPending in every case. Connected draws the connected
     * look and restarts traffic polling. When not connected, the disconnected look is drawn unless
     * retryPending keeps the error look; shouldAutoConnect overrides that and draws the
     * disconnected look anyway.
     */
    private void updateConnectionState() {
        boolean isConnected = vpnManager != null && vpnManager.getState() == VpnManager.State.CONNECTED;
        if (isConnected) {
            connectingInProgress = false;
            connectPending = false;
            showConnectedState(false);
        } else {
            connectingInProgress = false;
            connectPending = false;
            if (AppConstants.shouldAutoConnect) {
                showDisconnectedState();
            } else if(!retryPending) {
                showDisconnectedState();
            }
        }
    }

    /**
     * Runs only while the profile holds credentials. Each server reply, success or failure,
     * schedules the next poll one second later, so with no credentials the loop stops until
     * showConnectedState posts it again.
     */
    private void pollTrafficStats() {
        final VpnApi profile = ((GeApp) getApplication()).getProfile();
        if (profile.hasCredentials()) {
            profile.fetchRemainingTraffic(new Callback<RemainingTrafficResponse>() {
                @Override
                public void onSuccess(RemainingTrafficResponse remainingTrafficResponse) {
                    // Reads the current upload and download byte counters from the VPN manager and
                    // formats them with MainHelper.formatBytes.
                    final VpnManager.TrafficStats stats = vpnManager.getTrafficStats();
                    final long up = stats.getUploadBytes();
                    final long down = stats.getDownloadBytes();

                    final String procUp = MainHelper.formatBytes(up, false);
                    final String procDown = MainHelper.formatBytes(down, false);

                    // Request traffic update again in a second
                    trafficHandler.postDelayed(trafficUpdater, 1000);
                }

                @Override
                public void onFailure(ApiException e) {
                    trafficHandler.postDelayed(trafficUpdater, 1000);
                }
            });
        }
    }

    /**
     * Stores the country on the profile and updates the location label. If connected, it flags a
     * region change and disconnects, and onStateChanged reconnects on NOT_CONNECTED. Otherwise it
     * connects straight away.
     */
    @Override
    public void onCountrySelected(CountryInfo country) {
        final VpnApi profile = ((GeApp) getApplication()).getProfile();

        profile.setCountry(country);

        // The label is looked up by AppConstants.selectedRegion, not by the country argument; when
        // that key is missing, the country's name is shown and the icon is left unchanged.
        HostPort hostPort = RegionListAdapter.regionMap.get(AppConstants.selectedRegion);

        if (hostPort != null) {
            if (hostPort.getName().equals("Best"))
                locationIcon.setImageResource(R.drawable.ic_flags_optimal);
            else
                locationIcon.setImageResource(hostPort.getFlagRes());
            locationTitle.setText(hostPort.getName());
        } else
            locationTitle.setText(country.getCountry());

        // connectPending is cleared before disconnecting; the NOT_CONNECTED callback then takes
        // the pendingRegionChange branch and reconnects.
        if (vpnManager.getState() == VpnManager.State.CONNECTED) {
            AppConstants.pendingRegionChange = true;
            connectPending = false;
            if(retryPending) {
                retryPending = false;
            }
            vpnManager.disconnect();
        } else {
            onConnectBtnClick(null);
        }
    }

    /**
     * Looks the key up in the static region map. The entry named "Best" gets the optimal flag, and
     * an unknown key shows the raw key text with the icon unchanged.
     */
    public void setLocationDisplay(String selectedRegion) {
        HostPort hostPort = RegionListAdapter.regionMap.get(selectedRegion);

        if (hostPort != null) {
            if (hostPort.getName().equals("Best"))
                locationIcon.setImageResource(R.drawable.ic_flags_optimal);
            else
                locationIcon.setImageResource(hostPort.getFlagRes());
            locationTitle.setText(hostPort.getName());
        } else
            locationTitle.setText(selectedRegion);
    }

    /**
     * Stops both the traffic polling loop and the bokeh animation besides resetting the button.
     */
    private void showDisconnectedState() {
        setConnectButtonState(R.string.dashboard_btn_connect, true);
        trafficHandler.removeCallbacks(trafficUpdater);
        omrButton.setBackgroundResource(R.drawable.connect_btn);
        bokehView.stop();
    }

    /**
     * Picks the light style when the label's resolved text is exactly "Connecting...", when
     * exception is true, or when the state is NOT_CONNECTED or CONNECTING; otherwise it picks the
     * dark style. For example, in startConnecting the state is CONNECTED but the connecting label
     * selects the light style, while the connected label with state CONNECTED selects the dark
     * style.
     */
    public void setConnectButtonState(int stringId, boolean exception) {
        Drawable drawable;
        int color;

        if(getString(stringId).equals("Connecting...") || exception || vpnManager.getState() == VpnManager.State.NOT_CONNECTED
                || vpnManager.getState() == VpnManager.State.CONNECTING) {
            drawable = ContextCompat.getDrawable(this, R.drawable.bg_button_connect_blue);
            color = ContextCompat.getColor(this,R.color.not_connected_grey);
        }
        else {
            drawable = ContextCompat.getDrawable(this, R.drawable.bg_button_connect_dark_blue);
            color = ContextCompat.getColor(this,R.color.connected_dark_blue);
        }
        connectButton.setBackground(drawable);
        connectButton.setTextColor(color);

        connectButton.setText(stringId);
    }

    /**
     * Stops and reconfigures the bokeh view from integer and fraction resources before restarting
     * it in the calm style.
     */
    public void showConnectingState() {
        setConnectButtonState(R.string.connecting_button_label, false);

        bokehView.stop();
        bokehView.setState(LightView.STYLE_CALM);
        bokehView.configure(getResources().getInteger(R.integer.listening_page_bokeh_period),
                getResources().getInteger(R.integer.listening_page_bokeh_duration),
                getResources().getInteger(R.integer.listening_page_bokeh_in_duration),
                getResources().getInteger(R.integer.listening_page_bokeh_out_duration),
                AppBootstrap.getFraction(getResources(), R.fraction.listening_page_bokeh_spin),
                AppBootstrap.getFraction(getResources(), R.fraction.listening_page_bokeh_start_scale),
                AppBootstrap.getFraction(getResources(), R.fraction.listening_page_bokeh_end_scale),
                AppBootstrap.getFraction(getResources(), R.fraction.listening_page_bokeh_full_scale));
        bokehView.start();
    }

    public void showRetryButton(int errorCount, boolean showFeedback) {
        setConnectButtonState(R.string.dashboard_btn_retry, false);
    }

    /**
     * Removing before posting keeps repeated calls from running two polling chains at once.
     */
    public void showConnectedState(boolean isInitialSync) {
        setConnectButtonState(R.string.dashboard_btn_connected, false);
        trafficHandler.removeCallbacks(trafficUpdater);
        trafficHandler.post(trafficUpdater);

        omrButton.setBackgroundResource(R.drawable.connect_btn_connected);
        bokehView.setState(LightView.STYLE_COOL);
        bokehView.configure(1.29f,
                0.51f,
                2.82f,
                1.35f,
                1.2f);
        bokehView.start();
    }

    public void showCancelButton(boolean showFeedback) {
        setConnectButtonState(R.string.dashboard_btn_cancel, false);
    }

    /**
     * Cancel look drawn while an attempt is under way: cancel label, default button background and
     * the calm animation.
     */
    public void showCancelState() {
        showCancelButton(false);
        omrButton.setBackgroundResource(R.drawable.connect_btn);
        bokehView.setState(LightView.STYLE_CALM);
        bokehView.configure(1.29f,
                0.51f,
                2.82f,
                1.35f,
                1.2f);
        bokehView.start();
    }

    /**
     * Counts the error and shows the retry label and error background; the bokeh view is stopped
     * before being switched to the alert style.
     */
    public void showErrorState() {
        errorCount++;
        showRetryButton(errorCount, false);
        omrButton.setBackgroundResource(R.drawable.connect_btn_error);
        bokehView.stop();
        bokehView.setState(LightView.STYLE_ALERT);
        bokehView.configure(1.29f,
                0.51f,
                2.82f,
                1.35f,
                1.2f);
        bokehView.start();
    }

    /**
     * Whatever the action, only the permission dialog is dismissed, if one was shown.
     */
    @Override
    public void onDialogAction(String action) {
        if(permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    /**
     * Same effect as onHighRating: the vote is stored, the rating flow opens and the dialog is
     * closed.
     */
    @Override
    public void onNetworkRate() {
        AppConstants.showRatingPrompt = false;
        defaultPrefs.edit().putBoolean("voted", true).apply();
        RatingHelper.show(MainActivity.this,"");
        if(ratingDialog != null) {
            ratingDialog.dismiss();
        }
    }

    @Override
    public void onNetworkLater() {
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate= sdf.format(currentTime);

        defaultPrefs.edit().putString("not_interested_day", formattedDate).apply();

        if(ratingDialog != null) {
            ratingDialog.dismiss();
        }
    }

    /**
     * Clears only the in-memory flag and stores no vote, so a later process start can prompt
     * again.
     */
    @Override
    public void onNetworkDismiss() {
        AppConstants.showRatingPrompt = false;
        if(ratingDialog != null) {
            ratingDialog.dismiss();
        }
    }

    /**
     * Builds the dialog 300 ms later and keeps it in ratingDialog so the rating callbacks can
     * dismiss it.
     */
    public void showRatingDialog(Context context, FragmentManager fragmentManager) {
        ratingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ratingDialog = new RateDialogFragment.Builder()
                        .setCancelable(true)
                        .setTitle("Rate Us")
                        .setDescription("Please support us by a 5 star")
                        .setDrawable(R.drawable.svg_rating)
                        .setSingleTitle("Remember Later")
                        .setNeutralTitle("Don't Show Anymore")
                        .build();
                ratingDialog.show(fragmentManager, null);
            }
        }, 300);
    }

    /**
     * Loads another native ad into prefetchedNativeAd on request.
     */
    @Override
    public void onPrefetchRequested() {
        prefetchNativeAd();
    }

    /**
     * Shows the disconnected look at once, before the manager reports the new state. Clearing
     * connectPending and pendingRegionChange first makes the coming NOT_CONNECTED callback redraw
     * normally instead of showing an error or reconnecting.
     */
    @Override
    public void onDisconnectConfirmed() {
        showDisconnectedState();
        connectPending = false;
        connectingInProgress = false;
        AppConstants.pendingRegionChange = false;
        if(retryPending) {
            retryPending = false;
        }
        cancelRequested = true;
        vpnManager.disconnect();
        updateConnectionState();
    }

    @Override
    public void onHighRating() {
        AppConstants.showRatingPrompt = false;
        defaultPrefs.edit().putBoolean("voted", true).apply();
        RatingHelper.show(MainActivity.this,"");
        if(ratingDialog != null) {
            ratingDialog.dismiss();
        }
    }

    /**
     * Clears only the in-memory flag and stores no vote, as onNetworkDismiss does.
     */
    @Override
    public void onSolo() {
        AppConstants.showRatingPrompt = false;
        if(ratingDialog != null) {
            ratingDialog.dismiss();
        }
    }

    /**
     * Stores the deferral time for the 10-day check in onCreate, as onNetworkLater does.
     */
    @Override
    public void onNeutral() {
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate= sdf.format(currentTime);

        defaultPrefs.edit().putString("not_interested_day", formattedDate).apply();

        if(ratingDialog != null) {
            ratingDialog.dismiss();
        }
    }

    @Override
    public void onRetry(int errorCount) {

    }

    @Override
    public void onCancel() {

    }
}
