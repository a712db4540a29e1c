// Stand-in for ics-openvpn's VpnStatus (not served): the OpenVPN engine's connection level and the
// listeners that hear it change. OpenVpnEngine beside it reports the levels.
package de.blinkt.openvpn.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    /**
     * Only three levels; the real enum also has LEVEL_NONETWORK and more.
     */
    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING,
        LEVEL_NOTCONNECTED
    }

    public interface StateListener {
        void updateState(ConnectionStatus level);
    }

    private static final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static void addStateListener(StateListener listener) {
        listeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    public static ConnectionStatus getLevel() {
        return level;
    }

    // The stand-in engine has no TUN device and moves no traffic
    public static long getBytesIn() {
        return 0;
    }

    public static long getBytesOut() {
        return 0;
    }

    static void updateState(ConnectionStatus newLevel) {
        level = newLevel;
        for (StateListener listener : listeners) {
            listener.updateState(newLevel);
        }
    }
}
