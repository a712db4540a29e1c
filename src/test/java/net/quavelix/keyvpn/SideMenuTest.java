/*
 * Drives the main screen's side menu under Robolectric and checks what each item starts. The
 * about, help and settings screens are built from their Intents, then checked by their shown text
 * or by the config of the next connect. The mail, store, share and page items are checked by their
 * action, data or extras. Each test calls launch() first, and pick() then reads the Intent that
 * one menu item started.
 */
package net.quavelix.keyvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import de.blinkt.openvpn.core.OpenVpnEngine;

import org.junit.Test;
import org.robolectric.Robolectric;

import net.quavelix.keyvpn.activity.AboutUsActivity;
import net.quavelix.keyvpn.activity.HelpActivity;
import net.quavelix.keyvpn.activity.SettingsActivity;

public class SideMenuTest extends AppTestBase {

    /** Opens the drawer from the menu button, picks an item and answers what it started */
    private Intent pick(int itemId) {
        activity.findViewById(R.id.menu_iv).performClick();
        idle();
        ((NavigationView) activity.findViewById(R.id.nv)).getMenu().performIdentifierAction(itemId, 0);
        idle();
        // Robolectric removes the Intent from the shadow's queue as it returns it, so each pick
        // yields only what its own item started, or null if nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String shownText(Activity screen) {
        // This assumes the first child of the screen's content view is a TextView; any other
        // layout throws ClassCastException here.
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // The target is checked before the screen is built, so an item that opens the wrong class
        // fails at this line.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aboutAndHelpShowTheirText() {
        launch();
        assertEquals(activity.getString(R.string.about_text), shownText(open(AboutUsActivity.class, pick(R.id.about))));
        // Help is reached from the main screen's button, not the drawer, so its Intent is read
        // straight from the shadow.
        activity.findViewById(R.id.help_btn).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.help_text), shownText(open(HelpActivity.class, help)));
    }

    @Test
    public void settingsChooseTheProtocolAndPortOfTheNextConnect() {
        launch();
        SettingsActivity settings = open(SettingsActivity.class, pick(R.id.settings));
        settings.findViewById(R.id.settings_udp).performClick();
        connect();
        // Choosing UDP in settings before connecting makes the engine's config carry "proto udp".
        assertTrue(OpenVpnEngine.getConfig().contains("proto udp\n"));

        activity.onDisconnectConfirmed();
        settings.findViewById(R.id.settings_tcp).performClick();
        settings.findViewById(R.id.settings_port_443).performClick();
        connect();
        // This expects the proto line to be followed directly by the remote line, with port 443 on
        // 127.0.0.1.
        assertTrue(OpenVpnEngine.getConfig().contains("proto tcp\nremote 127.0.0.1 443\n"));
    }

    @Test
    public void contactAndSupportOpenAMailChooser() {
        launch();
        Intent contact = pick(R.id.contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        assertEquals("support@mail.example", contact.getData().getSchemeSpecificPart());

        Intent support = pick(R.id.support).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", support.getData().getSchemeSpecificPart());
        String text = support.getStringExtra(Intent.EXTRA_TEXT);
        // The support mail's body carries the device details; "Network Type" is checked by its
        // label alone.
        assertTrue(text.contains("Language: en\n"));
        assertTrue(text.contains("Network Type: "));
        assertTrue(text.contains("OS: 35\n"));
    }

    @Test
    public void rateOpensTheStorePageAndShareAChooser() {
        launch();
        assertEquals("https://play.google.com/store/apps/details?id=net.quavelix.keyvpn", pick(R.id.rate).getDataString());
        // Picking rate also stores "voted" as true in the preferences.
        assertTrue(prefs.getBoolean("voted", false));

        Intent share = pick(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text ends with the same store link that rate opens.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=net.quavelix.keyvpn"));
    }

    @Test
    public void pageItemsOpenTheirPages() {
        launch();
        assertEquals("https://exampleapp.wordpress.com/privacy-policy/", pick(R.id.privacy_policy).getDataString());
        assertEquals("https://twitter.com/ExampleApp", pick(R.id.twitter).getDataString());
        assertEquals("https://www.facebook.com/exampleapp/", pick(R.id.facebook).getDataString());
        assertEquals("https://www.instagram.com/example.app/", pick(R.id.instagram).getDataString());
        assertEquals("https://t.me/ExampleApp", pick(R.id.telegram).getDataString());
    }
}
