package net.quavelix.keyvpn.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Reads resources and device facts for the screens and the feedback mails
 */
public class AppBootstrap {

    public static float getFraction(Resources resources, int id) {
        return resources.getFraction(id, 1, 1);
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * @return the type of the active network, such as WIFI or MOBILE, or NONE
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }
}
