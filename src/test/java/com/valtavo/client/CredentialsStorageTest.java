/*
 * Checks that CredentialsStorage keeps credentials per country and connection type across
 * instances on the same Robolectric context. It also checks that expired entries are dropped and
 * that a country stops being served once the version marker in the storage's shared preferences
 * changes. Each test stores through one instance and reads through it or a new one, so a read on a
 * new instance can only succeed through the persisted preferences.
 */
package com.valtavo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.anchorfree.hydrasdk.api.caketube.ConnectionType;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.CredentialsServer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CredentialsStorageTest {

    private static final ConnectionType TCP = ConnectionType.OPENVPN_TCP;
    private final Context context = RuntimeEnvironment.getApplication();
    private final CredentialsStorage storage = new CredentialsStorage(context);

    private static Credentials credentials(String country, long expireTime) {
        return new Credentials(country, "openvpn-tcp", "user-" + country, "secret", "cert", 0, expireTime,
                Collections.singletonList(new CredentialsServer(country, "127.0.0.1", 1194, country + "-1")));
    }

    @Test
    public void credentialsServeTheirCountryAndSurviveARestart() {
        storage.store(credentials("us", System.currentTimeMillis() + 60_000), TCP);
        CredentialsStorage restarted = new CredentialsStorage(context);
        assertEquals("user-us", restarted.credentials("us", TCP).getUsername());
        // An empty country still returns the stored us entry, so an empty code is answered with
        // the stored credentials rather than refused.
        assertEquals(1194, restarted.credentials("", TCP).getServers().get(0).getPort());

        assertNull(restarted.credentials("de", TCP));
        // The no-argument read returns null even while valid us credentials are stored.
        assertNull(restarted.credentials());
    }

    @Test
    public void expiredCredentialsAreDropped() {
        // An expiry one millisecond in the past is already expired, so neither read finds the
        // entry.
        storage.store(credentials("us", System.currentTimeMillis() - 1), TCP);
        assertNull(storage.credentials());
        assertNull(new CredentialsStorage(context).credentials("us", TCP));
    }

    @Test
    public void credentialsOfAnotherVersionServeNoCountry() {
        storage.store(credentials("us", System.currentTimeMillis() + 60_000), TCP);
        // Overwrites the stored version marker with 1, so the us entry counts as written by
        // another version and is no longer served.
        context.getSharedPreferences("com.northghost.caketube.prefs", Context.MODE_PRIVATE).edit()
                .putInt("com.anchorfree.caketubesdk.credentials.VERSION", 1).apply();
        assertNull(storage.credentials("us", TCP));
    }
}
