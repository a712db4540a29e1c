/*
 * Base for dashboard tests. Before each test it resets static app state in AppConstants, turns
 * VpnLog off, grants the VPN permission through the shadow, zeroes animation durations and turns
 * ads off in the default preferences. Subclasses call launch to create MainActivity through its
 * full lifecycle, drive it with tapConnect, connect, idle and idleFor, and read it through text
 * and dialog. Only one activity lives at a time: launch and closeApp destroy the previous
 * controller, and closeApp also stops the OpenVPN engine.
 */
package net.quavelix.keyvpn;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtavo.client.VpnLog;

import de.blinkt.openvpn.core.OpenVpnEngine;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

import net.quavelix.keyvpn.activity.MainActivity;
import net.quavelix.keyvpn.utils.AppConstants;
import net.quavelix.keyvpn.utils.Prefs;

/** Launches the dashboard as the app does, on a fresh app state with ads off and the VPN permission granted */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void freshApp() {
        // These AppConstants fields are static and outlive each test, so they are set back here;
        // randomCityCodes is cleared in place because the same list object is shared.
        AppConstants.showRatingPrompt = true;
        AppConstants.regionsReady = false;
        AppConstants.randomCityCodes.clear();
        AppConstants.selectedRegion = "";
        AppConstants.wasConnected = false;
        VpnLog.enabled = false;
        ShadowVpnService.setPrepareResult(null);
        // animations end at once, as with animations off: the bokeh's would otherwise keep the looper busy
        ValueAnimator.setDurationScale(0);
        // apply updates the in-memory preferences at once, so the activity launched later reads
        // ads off. Tests that want ads set the flag before launch.
        prefs.edit().putBoolean(Prefs.ADS_ENABLED, false).apply();
    }

    @After
    public void closeApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        OpenVpnEngine.stop();
    }

    protected MainActivity launch() {
        // Destroying the previous activity first keeps two dashboards from running at once, which
        // MainActivityTest relies on when it relaunches and counts traffic polls.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // setup runs create, start, resume and visible, so the returned activity is fully shown.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void tapConnect() {
        activity.findViewById(R.id.connect_button).performClick();
        // Runs the tasks the click posted without letting time pass, so delayed steps such as the
        // engine connecting still wait.
        idle();
    }

    /** Taps connect and waits for the engine to connect */
    protected void connect() {
        tapConnect();
        // One second of looper time is what these tests allow for the engine to report connected.
        idleFor(1000);
    }

    protected String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T dialog(Class<T> type) {
        // Idling first lets pending fragment transactions commit, so a dialog just shown is found
        // and one just dismissed is not. Returns the first fragment of the type, or null.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }
}
