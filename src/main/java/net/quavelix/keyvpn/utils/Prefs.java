/*
 * Reads and writes settings in the default SharedPreferences, each under one of the public keys.
 * Getters fall back to fixed defaults when a key is absent: TCP, port 443 off, settings shown, ads
 * on, badge shown, and the built-in ad unit ids. Only the protocol and port-443 settings have
 * setters here. Both setters use apply, which updates memory at once and writes to disk in the
 * background.
 */
package net.quavelix.keyvpn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings
 */
public class Prefs {

    /**
     * Holds the text SettingsActivity writes, "TCP" or "UDP".
     */
    public static final String TRANSPORT_PROTOCOL = "transport_protocol";
    public static final String PORT_443 = "port_443";
    public static final String SETTINGS_HIDDEN = "settings_hidden";
    public static final String ADS_ENABLED = "ads_enabled";
    public static final String BADGE_HIDDEN = "badge_hidden";
    /**
     * A stored id under this key or the next one takes the place of the built-in default.
     */
    public static final String NATIVE_AD_ID = "native_ad_id";
    public static final String INTERSTITIAL_AD_ID = "interstitial_ad_id";

    // Base64 of the ad unit ids
    private static final String DEFAULT_NATIVE_AD_ID = "Y2EtYXBwLXB1Yi0zOTQwMjU2MDk5OTQyNTQ0LzIyNDc2OTYxMTA=";
    /**
     * Returned unchanged by getInterstitialAdId when no id is stored.
     */
    private static final String DEFAULT_INTERSTITIAL_AD_ID = "Y2EtYXBwLXB1Yi0zOTQwMjU2MDk5OTQyNTQ0LzEwMzMxNzM3MTI=";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @return "TCP" or "UDP"
     */
    public static String getTransportProtocol(Context context) {
        return prefs(context).getString(TRANSPORT_PROTOCOL, "TCP");
    }

    public static void setTransportProtocol(Context context, String protocol) {
        prefs(context).edit().putString(TRANSPORT_PROTOCOL, protocol).apply();
    }

    public static boolean isPort443Enabled(Context context) {
        return prefs(context).getBoolean(PORT_443, false);
    }

    public static void setPort443Enabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(PORT_443, enabled).apply();
    }

    public static boolean isSettingsHidden(Context context) {
        return prefs(context).getBoolean(SETTINGS_HIDDEN, false);
    }

    public static boolean isAdsEnabled(Context context) {
        return prefs(context).getBoolean(ADS_ENABLED, true);
    }

    public static boolean isBadgeHidden(Context context) {
        return prefs(context).getBoolean(BADGE_HIDDEN, false);
    }

    public static String getNativeAdId(Context context) {
        return prefs(context).getString(NATIVE_AD_ID, DEFAULT_NATIVE_AD_ID);
    }

    public static String getInterstitialAdId(Context context) {
        return prefs(context).getString(INTERSTITIAL_AD_ID, DEFAULT_INTERSTITIAL_AD_ID);
    }
}
