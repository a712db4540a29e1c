/*
 * Displays the about layout and does nothing else; any content lives in that layout resource.
 */
package net.quavelix.keyvpn.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.quavelix.keyvpn.R;

public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
