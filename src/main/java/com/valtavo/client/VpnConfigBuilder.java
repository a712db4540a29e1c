/*
 * Builds VPN configuration text by loading a raw resource template and replacing its placeholder
 * tokens with the connection values. readTemplate supplies the whole template, protocolName turns
 * the mode into a protocol word, and buildConfig chains the substitutions.
 */
package com.valtavo.client;

import android.content.Context;

import de.blinkt.openvpn.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VpnConfigBuilder {

    public static String buildConfig(Context context,
                                     String mode,
                                     String ip,
                                     String port,
                                     String login,
                                     String pwd,
                                     String cert) {

        // Each replace swaps every occurrence of its token, and a null value makes String.replace
        // throw NullPointerException.
        return readTemplate(context)
                .replace(":templateProtocol:", protocolName(mode))
                .replace(":templateIPAddress:", ip)
                .replace(":templatePort:", port)
                .replace(":templateUserName:", login)
                .replace(":templateCertificate:", cert)
                .replace(":templateUserPassword:", pwd);
    }

    /**
     * Only the exact string "openvpn-udp" yields "udp"; any other mode, null included, falls back
     * to "tcp".
     */
    private static CharSequence protocolName(String mode) {
        if ("openvpn-udp".equals(mode)) {
            return "udp";
        } else {
            return "tcp";
        }
    }

    private static String readTemplate(Context context) {
        try {
            StringBuilder builder = new StringBuilder();
            InputStream inputStream = context.getResources().openRawResource(R.raw.config);
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            // readLine strips line endings and each line is rejoined with '\n', so the result
            // always ends with a newline and CRLF endings become LF.
            while ((line = in.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }

            in.close();
            return builder.toString();
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so buildConfig declares no checked exception.
            throw new RuntimeException(e);
        }
    }
}
