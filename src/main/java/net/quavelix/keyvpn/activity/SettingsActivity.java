/*
 * Shows the transport protocol and port-443 settings with their stored values and writes each
 * change to Prefs at once, so nothing is saved on exit. Any stored protocol other than "UDP" shows
 * as TCP.
 */
package net.quavelix.keyvpn.activity;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import net.quavelix.keyvpn.R;
import net.quavelix.keyvpn.utils.Prefs;

/**
 * Sets the transport protocol and the port-443 switch that the next connect uses
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        RadioGroup protocol = findViewById(R.id.settings_protocol);
        protocol.check(Prefs.getTransportProtocol(this).equals("UDP") ? R.id.settings_udp : R.id.settings_tcp);
        // The saved choice is checked before this listener is set, so showing it does not write it
        // back.
        protocol.setOnCheckedChangeListener((group, checkedId) ->
                Prefs.setTransportProtocol(this, checkedId == R.id.settings_udp ? "UDP" : "TCP"));

        Switch port443 = findViewById(R.id.settings_port_443);
        port443.setChecked(Prefs.isPort443Enabled(this));
        port443.setOnCheckedChangeListener((button, checked) -> Prefs.setPort443Enabled(this, checked));
    }
}
