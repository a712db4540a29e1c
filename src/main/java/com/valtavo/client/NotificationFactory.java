package com.valtavo.client;

import android.app.Notification;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Factory for creating {@link Notification} object for a VPN connection status
 */
public interface NotificationFactory {

    Notification buildNotification(String country, String server, boolean active, long connectedTime, VpnStatus.ConnectionStatus connectionStatus);
}
