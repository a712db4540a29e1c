/*
 * Tests the dashboard end to end through AppTestBase: connect button labels, the region chooser
 * and its effect on the engine's config, traffic polling, the rating prompt, the bokeh palette,
 * views driven by preferences, and byte formatting. Each test launches a fresh MainActivity and
 * acts through clicks and the activity's public callbacks. It then advances the main looper so
 * posted work runs, and checks visible text, dialogs, preferences, logs and the OpenVPN engine's
 * last config.
 */
package net.quavelix.keyvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.valtavo.client.VpnLog;
import com.valtavo.client.response.CountryInfo;

import de.blinkt.openvpn.core.OpenVpnEngine;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

import net.quavelix.keyvpn.core.MainHelper;
import net.quavelix.keyvpn.dialogs.DisconnectDialog;
import net.quavelix.keyvpn.dialogs.ErrorDialog;
import net.quavelix.keyvpn.dialogs.RegionChooserDialog;
import net.quavelix.keyvpn.utils.AppConstants;
import net.quavelix.keyvpn.utils.Prefs;
import net.quavelix.keyvpn.views.lightview.LightView;
import net.quavelix.keyvpn.views.rating.RateDialogFragment;
import net.quavelix.keyvpn.views.rating.RatingStarView;

public class MainActivityTest extends AppTestBase {

    @Test
    public void connectShowsCancelThenConnected() {
        launch();
        assertEquals("Connect", text(R.id.connect_button));
        tapConnect();
        assertEquals("Cancel", text(R.id.connect_button));
        // The label stays Cancel until the looper advances; one second is enough for the engine to
        // report connected.
        idleFor(1000);
        assertEquals("Connected", text(R.id.connect_button));
    }

    @Test
    public void withAdsTheInterstitialCountdownEndsConnected() {
        prefs.edit().putBoolean(Prefs.ADS_ENABLED, true).apply();
        launch();
        connect();
        // With ads on, the engine connecting is not enough: the label stays Connecting... until
        // the interstitial countdown ends within the next five seconds.
        assertEquals("Connecting...", text(R.id.connect_button));
        idleFor(5000);
        assertEquals("Connected", text(R.id.connect_button));
    }

    @Test
    public void tappingWhileConnectingCancels() {
        launch();
        tapConnect();
        // A second tap before the engine connects cancels, so no config ever reaches the engine.
        tapConnect();
        idleFor(1000);
        assertEquals("Connect", text(R.id.connect_button));
        assertNull(OpenVpnEngine.getConfig());
    }

    @Test
    public void disconnectDialogDisconnectsOrKeepsTheConnection() {
        launch();
        connect();
        tapConnect();
        // Tapping while connected opens DisconnectDialog instead of disconnecting; its cancel
        // button dismisses it and keeps the connection.
        dialog(DisconnectDialog.class).getView().findViewById(R.id.disconnect_btn_cancel).performClick();
        assertNull(dialog(DisconnectDialog.class));
        assertEquals("Connected", text(R.id.connect_button));

        tapConnect();
        dialog(DisconnectDialog.class).getView().findViewById(R.id.disconnect_btn_disconnect).performClick();
        idle();
        assertEquals("Connect", text(R.id.connect_button));
        // A null config shows the engine itself was stopped, not only the label reset.
        assertNull(OpenVpnEngine.getConfig());
    }

    @Test
    public void refusedPermissionShowsTheErrorDialogUntilOk() {
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        launch();
        tapConnect();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Feeds the cancelled consent result back through the activity's result handling, as the
        // system would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        ErrorDialog error = dialog(ErrorDialog.class);
        assertEquals("Unable To Connect", ((android.widget.TextView) error.getView().findViewById(R.id.error_title)).getText());
        assertEquals("Retry", text(R.id.connect_button));

        // The positive button only closes the dialog; it does not retry the connection.
        error.getView().findViewById(R.id.error_button_positive).performClick();
        assertNull(dialog(ErrorDialog.class));
        assertNull(OpenVpnEngine.getConfig());
    }

    private void choose(int position) {
        activity.findViewById(R.id.locations_btn).performClick();
        ListView regions = dialog(RegionChooserDialog.class).getView().findViewById(R.id.region_list);
        // Five rows: the best-server entry plus the four countries the backend lists.
        assertEquals(5, regions.getAdapter().getCount());
        // A null view still reaches the item listener with the position and id.
        regions.performItemClick(null, position, position);
        idleFor(1000);
    }

    @Test
    public void choosingALocationShowsItAndConnectsThere() {
        launch();
        // Position 2 is de, after Best at 0 and us at 1. Choosing it connects there, and de's
        // server answers port 1196.
        choose(2);
        assertEquals("Germany", text(R.id.location_title));
        // Choosing a region also fills randomCityCodes with the backend's country codes in order.
        assertEquals(Arrays.asList("us", "de", "nl", "jp"), AppConstants.randomCityCodes);
        assertEquals("Connected", text(R.id.connect_button));
        assertTrue(OpenVpnEngine.getConfig().contains("remote 127.0.0.1 1196\n"));

        choose(0);
        assertEquals("Best", text(R.id.location_title));
        ImageView icon = activity.findViewById(R.id.location_icon);
        // getCreatedFromResId shows the icon was set from the best-server flag resource.
        assertEquals(R.drawable.ic_flags_optimal, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Connected", text(R.id.connect_button));
        assertNotNull(OpenVpnEngine.getConfig());
    }

    @Test
    public void aRefusedCountryEndsInRetryWithTheCredentialsCleared() {
        launch();
        connect();
        // Disconnecting keeps the fetched credentials, which the next assertion checks.
        activity.onDisconnectConfirmed();
        assertTrue(((GeApp) activity.getApplication()).getProfile().hasCredentials());

        // fr has no servers, so the backend refuses it; the dashboard then offers Retry and its
        // credentials are cleared.
        activity.onCountrySelected(new CountryInfo("fr", 0));
        assertEquals("Retry", text(R.id.connect_button));
        assertFalse(((GeApp) activity.getApplication()).getProfile().hasCredentials());
    }

    private static long trafficPolls() {
        // Counts log lines tagged OpenVPN that start with remaining traffic, one per poll. The
        // test turns VpnLog on so that polls are logged.
        return ShadowLog.getLogsForTag("OpenVPN").stream().filter(log -> log.msg.startsWith("remaining traffic")).count();
    }

    @Test
    public void trafficIsPolledEverySecondWhileConnected() {
        VpnLog.enabled = true;
        launch();
        connect();
        ShadowLog.clear();
        idleFor(3000);
        // Three seconds give exactly three polls, so polling runs once per second.
        assertEquals(3, trafficPolls());

        // a destroyed dashboard stops polling: only the new one's polls remain
        launch();
        // Clearing after the relaunch counts only later polls; still three means the destroyed
        // dashboard's polling stopped.
        ShadowLog.clear();
        idleFor(3000);
        assertEquals(3, trafficPolls());

        activity.onDisconnectConfirmed();
        ShadowLog.clear();
        idleFor(3000);
        // After disconnecting, polling stops entirely.
        assertEquals(0, trafficPolls());
    }

    private RateDialogFragment ratingPrompt() {
        // Marks the first launch as done so the prompt may show, then gives it 300 ms of looper
        // time to appear.
        prefs.edit().putBoolean("not_first_time", true).apply();
        launch();
        idleFor(300);
        idle();
        // ratingDialog stays null when no prompt was shown.
        return activity.ratingDialog;
    }

    @Test
    public void fourOrFiveStarsOpenTheStorePageFewerMailFeedback() {
        RateDialogFragment prompt = ratingPrompt();
        ViewGroup stars = prompt.getView().findViewById(R.id.layout_rating_stars);
        ((RatingStarView) prompt.getView().findViewById(R.id.rating_view)).startPointerAnimation();
        // Child 2 is the third star, a rating of 3, which leads to a feedback mail rather than the
        // store page.
        stars.getChildAt(2).performClick();
        // the pointer to the fifth star stops once the user has rated
        assertEquals(0, AnimationHandler.getAnimationCount());
        idleFor(1000);
        // The started intent carries the mail intent in EXTRA_INTENT, so the subject is read from
        // that inner intent.
        Intent feedback = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Rate = 3 - Reason : ", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        // A rating of 3 is not recorded as voted.
        assertFalse(prefs.getBoolean("voted", false));
        assertFalse(prompt.isAdded());

        // Setting the session flag again lets the prompt show on the next launch.
        AppConstants.showRatingPrompt = true;
        prompt = ratingPrompt();
        stars = prompt.getView().findViewById(R.id.layout_rating_stars);
        // The fifth star opens this app's store page and records the vote.
        stars.getChildAt(4).performClick();
        idleFor(1000);
        assertEquals("https://play.google.com/store/apps/details?id=net.quavelix.keyvpn",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("voted", false));
        assertFalse(prompt.isAdded());
    }

    @Test
    public void rememberLaterClosesThePromptAndDontShowPutsItOff() {
        RateDialogFragment prompt = ratingPrompt();
        ((RatingStarView) prompt.getView().findViewById(R.id.rating_view)).startPointerAnimation();
        // The solo button closes the prompt without recording a not-interested day.
        prompt.getView().findViewById(R.id.dialog_button_solo).performClick();
        // the closed prompt's pointer animation stops with it
        assertEquals(0, AnimationHandler.getAnimationCount());
        idle();
        assertFalse(prompt.isAdded());
        assertEquals("", prefs.getString("not_interested_day", ""));

        AppConstants.showRatingPrompt = true;
        prompt = ratingPrompt();
        // The neutral button puts the prompt off by recording the current time in
        // not_interested_day.
        prompt.getView().findViewById(R.id.dialog_button_neutral).performClick();
        idle();
        assertFalse(prompt.isAdded());
        assertFalse(prefs.getString("not_interested_day", "").isEmpty());
        assertFalse(prefs.getBoolean("voted", false));
    }

    @Test
    public void thePromptShowsAfterTheFirstLaunchAndTenDaysAfterItWasPutOff() {
        launch();
        idleFor(300);
        // The first launch sets not_first_time but shows no prompt.
        assertNull(activity.ratingDialog);
        assertTrue(prefs.getBoolean("not_first_time", false));

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // Nine days after a put-off the prompt stays hidden; eleven days after it shows. The time
        // is stored in the same yyyy-MM-dd HH:mm:ss form the app reads.
        prefs.edit().putString("not_interested_day", format.format(new Date(now - TimeUnit.DAYS.toMillis(9)))).apply();
        assertNull(ratingPrompt());
        prefs.edit().putString("not_interested_day", format.format(new Date(now - TimeUnit.DAYS.toMillis(11)))).apply();
        assertNotNull(ratingPrompt());
    }

    @Test
    public void theWarmBokehStyleDrawsTheWarmPalette() {
        launch();
        LightView bokeh = activity.findViewById(R.id.omr_bokeh);
        bokeh.setState(LightView.STYLE_WARM);
        bokeh.showNextLayer();
        // The warm style sets a MULTIPLY color filter of the warm palette on the first layer's
        // image.
        assertEquals(new PorterDuffColorFilter(-1237980, PorterDuff.Mode.MULTIPLY), ((ImageView) bokeh.getChildAt(0)).getColorFilter());
    }

    @Test
    public void badgeSettingsItemAndAdSlotFollowPrefs() {
        launch();
        NavigationView menu = activity.findViewById(R.id.nv);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.badge_iv).getVisibility());
        assertTrue(menu.getMenu().findItem(R.id.settings).isVisible());
        // With default prefs the badge and settings item show and the ad slot is gone, since the
        // base turns ads off.
        assertEquals(View.GONE, activity.findViewById(R.id.fl_adplaceholder).getVisibility());

        // Each flag changes its view on the next launch.
        prefs.edit().putBoolean(Prefs.BADGE_HIDDEN, true).putBoolean(Prefs.SETTINGS_HIDDEN, true)
                .putBoolean(Prefs.ADS_ENABLED, true).apply();
        launch();
        menu = activity.findViewById(R.id.nv);
        assertEquals(View.GONE, activity.findViewById(R.id.badge_iv).getVisibility());
        assertFalse(menu.getMenu().findItem(R.id.settings).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_adplaceholder).getVisibility());
    }

    @Test
    public void formatBytesUnits() {
        // Below one unit the count stays in bytes with no decimals: 999 with SI units, 1023 with
        // binary units.
        assertEquals("999 B", MainHelper.formatBytes(999, true));
        assertEquals("1023 B", MainHelper.formatBytes(1023, false));
        // 1500 with SI units: log(1500)/log(1000) gives exp 1, prefix k, and 1500/1000 = 1.5 kB.
        // 1536 binary gives exp 1 and 1536/1024 = 1.5 KiB. 2^30 binary gives exp 3, prefix G plus
        // i.
        assertEquals("1.5 kB", MainHelper.formatBytes(1500, true));
        assertEquals("1.5 KiB", MainHelper.formatBytes(1536, false));
        assertEquals("1.0 GiB", MainHelper.formatBytes(1L << 30, false));
    }
}
