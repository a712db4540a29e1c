/*
 * Keeps one set of VPN credentials both in a memory field and in shared preferences, where they
 * are stored as Gson JSON next to their expiry time, country and a format version.
 * MODE_MULTI_PROCESS lets other processes of the app read the same preferences. store writes both
 * copies. The two credentials lookups check the stored expiry first, and the country variant also
 * checks the version and the country. They then return the cached object or one freshly parsed
 * from JSON. When a check fails they call reset, which clears the memory copy and the JSON and
 * expiry keys.
 */
package com.valtavo.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.api.caketube.ConnectionType;
import com.anchorfree.hydrasdk.api.caketube.CredentialsRepository;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.google.gson.Gson;

public class CredentialsStorage implements CredentialsRepository {

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    /**
     * Saved with every store. isValidForCountry rejects a stored set whose version differs, and a
     * missing key reads as 0, which also fails.
     */
    private static final int VERSION = 2;
    private Credentials credentials;

    public CredentialsStorage(Context context) {
        prefs = context.getSharedPreferences("com.northghost.caketube.prefs", Context.MODE_MULTI_PROCESS);
    }

    @Override
    public void willLoadFor(String country) {

    }

    @Override
    public void store(Credentials credentials, ConnectionType connectionType) {
        // Setting the memory copy first lets the next read return this object without parsing.
        // apply writes the preferences asynchronously.
        this.credentials = credentials;
        prefs.edit()
                .putLong("com.anchorfree.caketubesdk.credentials.EXP_DATE", credentials.getExpireTime())
                .putString("com.anchorfree.caketubesdk.credentials.CREDENTIALS", gson.toJson(credentials))
                .putString("com.anchorfree.caketubesdk.credentials.COUNTRY", credentials.getCountry())
                .putInt("com.anchorfree.caketubesdk.credentials.VERSION", VERSION)
                .apply();
    }

    @Override
    public Credentials credentials(String country, ConnectionType connectionType) {
        if (isValidForCountry(country)) {
            return loadCredentials();
        } else {
            reset();
            return null;
        }
    }

    @Override
    public Credentials credentials() {
        if (isNotExpired()) {
            return loadCredentials();
        } else {
            reset();
            return null;
        }
    }

    /**
     * Returns the cached object if there is one. Otherwise it parses the stored JSON. An empty or
     * unparseable string leaves the field null, so this can return null even after a validity
     * check passed.
     */
    private Credentials loadCredentials() {
        if (credentials == null) {
            String json = prefs.getString("com.anchorfree.caketubesdk.credentials.CREDENTIALS", "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    credentials = gson.fromJson(json, Credentials.class);
                } catch (Exception ignored) {
                }
            }
        }
        return credentials;
    }

    @Override
    public void reset() {
        credentials = null;
        prefs.edit()
                .remove("com.anchorfree.caketubesdk.credentials.CREDENTIALS")
                .remove("com.anchorfree.caketubesdk.credentials.EXP_DATE")
                .apply();
    }

    private boolean isValidForCountry(String country) {
        if (prefs.getInt("com.anchorfree.caketubesdk.credentials.VERSION", 0) != VERSION) {
            return false;
        }

        // A null or empty country matches any stored country, so only the version and expiry are
        // checked. For example, stored "de" with a request for "" is valid while not expired.
        if (TextUtils.isEmpty(country)) {
            return isNotExpired();
        } else {
            return country.equals(prefs.getString("com.anchorfree.caketubesdk.credentials.COUNTRY", ""))
                    && isNotExpired();
        }
    }

    private boolean isNotExpired() {
        // A missing expiry reads as 0, which is always in the past, so no stored date counts as
        // expired. Equality counts as valid.
        return prefs.getLong("com.anchorfree.caketubesdk.credentials.EXP_DATE", 0) >= System.currentTimeMillis();
    }
}
