/*
 * Drives VpnManager on a Robolectric activity, with the test itself as state and country listener,
 * so each callback is recorded in heard as text. setUp fetches jp UDP credentials through VpnApi
 * and starts the manager. tearDown stops the manager and the OpenVPN engine and resets the VPN
 * permission shadow and the notification registry, whose static state would otherwise carry into
 * the next test. The tests cover the connect path to the engine, the permission round trip through
 * onActivityResult, and notifications built by the registered provider.
 */
package com.valtavo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valtavo.client.response.CredentialsResponse;

import de.blinkt.openvpn.core.OpenVpnEngine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class VpnManagerTest implements VpnManager.StateListener, VpnManager.CountryListener {

    private final List<String> heard = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private VpnManager manager;
    private CredentialsResponse credentials;

    @Override
    public void onStateChanged(VpnManager.State state) {
        heard.add(state.name());
    }

    @Override
    public void onPermissionResult(boolean granted) {
        heard.add("granted " + granted);
    }

    @Override
    public void onVpnRefresh() {
        heard.add("refresh");
    }

    @Before
    public void setUp() {
        // A null prepare result means the VPN permission is already granted, so connect goes on
        // without starting the system consent screen.
        ShadowVpnService.setPrepareResult(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = VpnManager.newBuilder(activity).setStateListener(this).setCountryListener(this).build();
        VpnApi api = new VpnApi(app);
        api.setRegion("jp");
        Result<CredentialsResponse> result = new Result<>();
        api.fetchCredentials(TransportProtocol.UDP, result);
        credentials = result.response;
        // Starting the manager makes it call onVpnRefresh once, which is why every expected list
        // begins with refresh.
        manager.start();
    }

    @After
    public void tearDown() {
        manager.stop();
        OpenVpnEngine.stop();
        ShadowVpnService.reset();
        NotificationRegistry.setNotificationProvider(null);
        NotificationRegistry.setNotificationsEnabled(false);
    }

    @Test
    public void connectHandsTheConfigToTheEngineAndReportsItsStates() {
        assertEquals("[refresh]", heard.toString());
        manager.connect(credentials, activity);
        // Advancing the main looper by one second lets the engine's posted state changes reach
        // CONNECTED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(VpnManager.State.CONNECTED, manager.getState());
        String config = OpenVpnEngine.getConfig();
        // udp follows from the UDP credentials, and 1198 is the port of the jp server.
        assertTrue(config.contains("proto udp\nremote 127.0.0.1 1198\n"));
        assertTrue(config.contains(credentials.getUsername() + "\n" + credentials.getPassword()));

        manager.disconnect();
        assertEquals(VpnManager.State.NOT_CONNECTED, manager.getState());
        // After stop, connect reports no more states to the listener, so the list ends at
        // NOT_CONNECTED.
        manager.stop();
        manager.connect(credentials, activity);
        assertEquals("[refresh, CONNECTING, CONNECTED, NOT_CONNECTED]", heard.toString());
    }

    @Test
    public void connectAsksForTheVpnPermissionAndGoesOnOnlyWhenGranted() {
        // A non-null prepare intent means the permission is missing, so connect must start that
        // intent for a result.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        manager.connect(credentials, activity);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.net.vpn.PREPARE", request.intent.getAction());

        manager.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(VpnManager.State.NOT_CONNECTED, manager.getState());
        // A result with a different request code adds nothing to heard, which goes straight from
        // granted false to granted true.
        manager.onActivityResult(request.requestCode + 1, Activity.RESULT_OK, null);
        // Only a granted result with the matching code goes on to CONNECTING.
        manager.onActivityResult(request.requestCode, Activity.RESULT_OK, null);
        assertEquals("[refresh, granted false, granted true, CONNECTING]", heard.toString());
    }

    @Test
    public void stateChangesPostTheFactorysNotificationWhenEnabled() {
        // The provider receives the country, server, active flag, connected time and status; the
        // title joins all but the time so the posted content can be checked.
        NotificationRegistry.setNotificationProvider((country, server, active, connectedTime, status) ->
                new Notification.Builder(app, "vpn")
                        .setContentTitle(country + " " + server + " " + active + " " + status).build());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.connect(credentials, activity);
        // While notifications are disabled, nothing is posted right after connect, even though a
        // provider is set.
        assertEquals(0, shadowOf(notifications).size());

        manager.disconnect();
        NotificationRegistry.setNotificationsEnabled(true);
        manager.connect(credentials, activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // LEVEL_CONNECTED is the status handed to the provider once connected, and the server is
        // the credentials' IP.
        assertEquals("jp 127.0.0.1 true LEVEL_CONNECTED", shadowOf(notification).getContentTitle());
    }
}
