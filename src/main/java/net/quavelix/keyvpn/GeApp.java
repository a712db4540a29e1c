/*
 * Creates the app's single VpnApi when the process starts; getProfile returns that same instance
 * to each caller.
 */
package net.quavelix.keyvpn;

import android.app.Application;

import com.valtavo.client.VpnApi;

public class GeApp extends Application {

    private VpnApi profile;

    @Override
    public void onCreate() {
        super.onCreate();
        profile = new VpnApi(this);
    }

    public VpnApi getProfile() {
        return profile;
    }
}
