/*
 * Launches the app's launcher activity with its config url taken from the config.url property and
 * checks where it goes. A good config stores domain, layout and ads flags in MyApp, starts
 * HomeActivity and finishes. Versioncode 1 starts Welcome with the config's message. A bad or
 * missing config leaves the splash open once its progress bar hides. No network gives a toast and
 * finishes at once.
 */
package elvilia.latestmovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SpalshTest extends WithSite {

    /** Launches the app as the manifest does, with its config read from url. */
    static Spalsh splash(String url) throws Exception {
        // The property has to be set before launch so the activity sees this test's url.
        System.setProperty("config.url", url);
        Context app = RuntimeEnvironment.getApplication();
        return (Spalsh) launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void launchStoresTheConfigAndOpensHome() throws Exception {
        Spalsh splash = splash(site.url() + "/s/config/hd.json");
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(site.url(), MyApp.getInstance().getDomain());
        assertTrue(MyApp.getInstance().getswitchLayout());
        assertFalse(MyApp.getInstance().getAds());
    }

    @Test
    public void versionOneWelcomesWithTheMessage() throws Exception {
        // versioncode is the string "1", which must still count as version 1.
        Spalsh splash = splash(serve("/old.json", "{\"message\": \"Please update\", \"switch\": true, \"ads\": false,"
                + " \"domain\": \"http://127.0.0.1:1\", \"versioncode\": \"1\"}"));
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        TextView message = launch(shadowOf(splash).getNextStartedActivity()).findViewById(R.id.message);
        assertEquals("Please update", message.getText().toString());
    }

    @Test
    public void badConfigLeavesTheSplashOpen() throws Exception {
        // Each answer breaks the config in a different way: no domain, a versioncode that is not a
        // number, an empty body, and a file the site does not have.
        String[] answers = {
                serve("/nodomain.json", "{\"message\": \"m\", \"switch\": true, \"ads\": false, \"versioncode\": 2}"),
                serve("/beta.json", "{\"message\": \"m\", \"switch\": true, \"ads\": false, \"domain\": \"d\", \"versioncode\": \"2b\"}"),
                serve("/empty.json", ""),
                site.url() + "/missing.json"};
        for (String url : answers) {
            Spalsh splash = splash(url);
            // The hidden progress bar marks the end of the attempt; only then does the absence of
            // a started activity show anything.
            await(() -> splash.progressBar.getVisibility() == View.GONE);
            assertNull(url, shadowOf(splash).getNextStartedActivity());
            assertFalse(url, splash.isFinishing());
        }
    }

    @Test
    public void noConnectionToastsAndCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the toast is already up when launch returns, and the splash is
        // finishing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Spalsh splash = splash(site.url() + "/s/config/hd.json");
        assertEquals("Oops! Please check internet connection.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
