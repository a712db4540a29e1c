package net.quavelix.keyvpn;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.quavelix.keyvpn.activity.MainActivity;

/**
 * Starts the app as Android would, with Robolectric as the host: the manifest's Application,
 * then MainActivity through create, start and resume. Prints what the dashboard shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // setup() drives create, start, postCreate, resume and visible, so the layout is inflated
        // before the views are read; an exception in any of these callbacks fails the test.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Connect button: " + ((TextView) activity.findViewById(R.id.connect_button)).getText());
        System.out.println("Location: " + ((TextView) activity.findViewById(R.id.location_title)).getText());
    }
}
