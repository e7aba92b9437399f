// The start (see README): launches the app as a device would, from the manifest's launcher activity,
// under Robolectric, against the stand-in site from stubs/ on a loopback port (system property
// site.port, a free one by default), follows the activity that the app starts as the system would,
// and prints the screen it reached. Run alone with `mvn -B -q test -Dtest=Start`; not part of the
// test run.
package elvilia.latestmovies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import elvilia.latestmovies.pojo.MovieItemPojo;

import moviesite.MovieSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MovieSite site = new MovieSite(Integer.getInteger("site.port", 0));
        System.setProperty("config.url", site.url() + "/s/config/hd.json");
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = WithSite.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        System.out.println("Spalsh: reading " + System.getProperty("config.url"));
        WithSite.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity activity = WithSite.launch(shadowOf(splash).getNextStartedActivity());
        System.out.println(activity.getClass().getSimpleName() + ":");
        if (activity instanceof Welcome) {
            System.out.println(((TextView) activity.findViewById(R.id.message)).getText());
        } else {
            GenricFrag list = WithSite.shown((HomeActivity) activity);
            WithSite.await(() -> !list.movieItems.isEmpty());
            for (MovieItemPojo item : list.movieItems) {
                System.out.println("  " + item.getName());
            }
        }
        site.stop();
    }
}
