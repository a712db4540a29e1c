package net.quavelix.keyvpn.utils;

import com.valtavo.client.VpnManager;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens while the app runs
 */
public class AppConstants {

    public static boolean showRatingPrompt = true;
    public static boolean shouldAutoConnect = false;
    public static boolean regionsReady = false;
    public static List<String> randomCityCodes = new ArrayList<>();
    public static VpnManager sharedVpnManager;
    public static boolean adReady = false;
    // region code of RegionListAdapter.regionMap: empty for the best server
    public static String selectedRegion = "";
    public static boolean pendingRegionChange = false;
    public static boolean wasConnected = false;
}
