/*
 * Checks that VpnConfigBuilder.buildConfig fills an OpenVPN configuration template from a mode
 * string, address, port, username, password and certificate, leaving no :template placeholder
 * behind. It also checks that openvpn-udp gives proto udp while the other modes tried give proto
 * tcp.
 */
package com.valtavo.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VpnConfigBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fillsEveryPlaceholderOfTheTemplate() {
        String config = VpnConfigBuilder.buildConfig(context, "openvpn-udp", "127.0.0.1", "1194", "user-1", "secret", "CERT");
        assertFalse(config.contains(":template"));
        // The protocol and remote lines are adjacent, each ending with a newline.
        assertTrue(config.contains("proto udp\nremote 127.0.0.1 1194\n"));
        assertTrue(config.contains("<auth-user-pass>\nuser-1\nsecret\n</auth-user-pass>"));
        assertTrue(config.contains("<ca>\nCERT\n</ca>"));
    }

    @Test
    public void everyOtherModeUsesTcp() {
        assertTrue(VpnConfigBuilder.buildConfig(context, "openvpn-tcp", "127.0.0.1", "443", "u", "p", "c").contains("proto tcp\n"));
        assertTrue(VpnConfigBuilder.buildConfig(context, "hydra", "127.0.0.1", "443", "u", "p", "c").contains("proto tcp\n"));
    }
}
