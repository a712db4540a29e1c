// Stand-in for ics-openvpn's OpenVPN engine (not served; the real one needs a TUN device): it takes
// the config text, reports connecting, then connected a second later, and not connected when
// stopped.
package de.blinkt.openvpn.core;

import android.os.Handler;
import android.os.Looper;

public class OpenVpnEngine {

    private static Handler handler;
    private static String config;

    private static final Runnable connected = new Runnable() {
        @Override
        public void run() {
            VpnStatus.updateState(VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        }
    };

    public static void start(String configText) {
        config = configText;
        handler = new Handler(Looper.getMainLooper());
        VpnStatus.updateState(VpnStatus.ConnectionStatus.LEVEL_CONNECTING);
        handler.postDelayed(connected, 1000);
    }

    public static void stop() {
        if (handler != null) {
            handler.removeCallbacks(connected);
        }
        config = null;
        VpnStatus.updateState(VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    /** The config of the running connection, null when stopped */
    public static String getConfig() {
        return config;
    }
}
