/*
 * Drives the OpenVPN engine with credentials from VpnApi and reduces the engine's connection
 * levels to State for a listener and a notification. connect keeps the credentials and then either
 * asks the system for VPN permission or starts the engine at once; the answer to a permission
 * request must be passed to onActivityResult. start registers this object with VpnStatus so
 * updateState runs on each change, and stop removes it. updateState posts the notification and
 * then tells the StateListener. Both listeners are set only through the Builder and may stay null.
 */
package com.valtavo.client;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.valtavo.client.response.CredentialsResponse;

import de.blinkt.openvpn.core.OpenVpnEngine;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Connects the VPN with the credentials of {@link VpnApi} and reports its state
 */
public class VpnManager implements VpnStatus.StateListener {

    /**
     * toState maps every engine level except connected and connecting to NOT_CONNECTED.
     */
    public enum State {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * onPermissionResult runs before the connect that a grant starts.
     */
    public interface StateListener {
        void onStateChanged(State state);

        void onPermissionResult(boolean granted);
    }

    public interface CountryListener {
        void onVpnRefresh();
    }

    /**
     * Upload is the engine's bytes out and download its bytes in, both read once when
     * getTrafficStats builds it.
     */
    public static class TrafficStats {

        private final long uploadBytes;
        private final long downloadBytes;

        TrafficStats(long uploadBytes, long downloadBytes) {
            this.uploadBytes = uploadBytes;
            this.downloadBytes = downloadBytes;
        }

        public long getUploadBytes() {
            return uploadBytes;
        }

        public long getDownloadBytes() {
            return downloadBytes;
        }
    }

    /**
     * Sets listeners on the one manager it created; build returns that same object, so the Builder
     * can still change it after build.
     */
    public static class Builder {

        private final VpnManager vpnManager;

        Builder(Context context) {
            vpnManager = new VpnManager(context);
        }

        public Builder setStateListener(StateListener stateListener) {
            vpnManager.stateListener = stateListener;
            return this;
        }

        public Builder setCountryListener(CountryListener countryListener) {
            vpnManager.countryListener = countryListener;
            return this;
        }

        public VpnManager build() {
            return vpnManager;
        }
    }

    /**
     * onActivityResult ignores results with any other request code.
     */
    static final int VPN_PERMISSION_REQUEST = 7001;
    /**
     * One fixed id, so each notify replaces the previous notification.
     */
    private static final int NOTIFICATION_ID = 7002;

    private final Context context;
    private StateListener stateListener;
    private CountryListener countryListener;
    /**
     * Set by connect and kept after disconnect; null before the first connect, a case that
     * postNotification allows for.
     */
    private CredentialsResponse credentials;

    private VpnManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Attaches to the engine's status and has the screen redraw for the state it finds
     */
    public void start() {
        // From here on, updateState runs on each engine level change until stop.
        VpnStatus.addStateListener(this);
        VpnLog.logDebug("VPN state on start: %s", getState());
        if (countryListener != null) {
            countryListener.onVpnRefresh();
        }
    }

    public void stop() {
        VpnStatus.removeStateListener(this);
    }

    public State getState() {
        return toState(VpnStatus.getLevel());
    }

    /**
     * Asks for the VPN permission when it is not granted yet, then connects
     */
    public void connect(CredentialsResponse credentialsResponse, Activity activity) {
        // Stored before the permission request so startVpn finds them when the answer arrives in
        // onActivityResult.
        credentials = credentialsResponse;
        // prepare returns null once the app holds the VPN permission, so connecting starts at
        // once.
        Intent permission = VpnService.prepare(activity);
        if (permission != null) {
            activity.startActivityForResult(permission, VPN_PERMISSION_REQUEST);
        } else {
            startVpn();
        }
    }

    public void onActivityResult(int request, int response, Intent data) {
        if (request != VPN_PERMISSION_REQUEST) {
            return;
        }
        // Any result but RESULT_OK, such as a cancel, counts as denied, and nothing starts.
        boolean granted = response == Activity.RESULT_OK;
        VpnLog.logInfo("VPN permission granted: %b", granted);
        if (stateListener != null) {
            stateListener.onPermissionResult(granted);
        }
        if (granted) {
            startVpn();
        }
    }

    private void startVpn() {
        VpnLog.logInfo("connecting to %s:%s (%s)", credentials.getIp(), credentials.getPort(), credentials.getProtocol());
        OpenVpnEngine.start(VpnConfigBuilder.buildConfig(context, credentials.getProtocol(), credentials.getIp(),
                credentials.getPort(), credentials.getUsername(), credentials.getPassword(), credentials.getOpenVpnCert()));
    }

    public void disconnect() {
        VpnLog.logInfo("disconnecting");
        OpenVpnEngine.stop();
    }

    public TrafficStats getTrafficStats() {
        return new TrafficStats(VpnStatus.getBytesOut(), VpnStatus.getBytesIn());
    }

    @Override
    public void updateState(VpnStatus.ConnectionStatus level) {
        State state = toState(level);
        VpnLog.logInfo("VPN state: %s", state);
        postNotification(state, level);
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    private void postNotification(State state, VpnStatus.ConnectionStatus level) {
        NotificationFactory factory = NotificationRegistry.getNotificationProvider();
        // Nothing is posted without a registered factory or while notifications are off.
        if (factory == null || !NotificationRegistry.isNotificationsEnabled()) {
            return;
        }
        // The third argument is true while connecting or connected. The time is the current time
        // only for CONNECTED, else 0.
        Notification notification = factory.buildNotification(
                credentials == null ? null : credentials.getCountry(),
                credentials == null ? null : credentials.getIp(),
                state != State.NOT_CONNECTED, state == State.CONNECTED ? System.currentTimeMillis() : 0, level);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }

    private static State toState(VpnStatus.ConnectionStatus level) {
        switch (level) {
            case LEVEL_CONNECTED:
                return State.CONNECTED;
            case LEVEL_CONNECTING:
                return State.CONNECTING;
            default:
                return State.NOT_CONNECTED;
        }
    }
}
