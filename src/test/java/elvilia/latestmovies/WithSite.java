package elvilia.latestmovies;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import moviesite.MovieSite;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test class against the stand-in site from stubs/, started in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithSite {
    static MovieSite site;

    @BeforeClass
    public static void startSite() throws IOException {
        site = new MovieSite(0);
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    /** Answers every request under path with body (no body at all when it is ""). */
    static String serve(String path, String body) {
        site.server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes();
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return site.url() + path;
    }

    /**
     * Runs the main looper, where loopj and Picasso post their results, and the clock, which
     * Picasso's batching waits on, until done holds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper for a while, for checks that nothing more happens. */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 700;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Starts the activity that intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens HomeActivity with MyApp set as Spalsh sets it from the config. */
    static HomeActivity home(boolean grid, boolean ads, String domain) {
        MyApp.getInstance().switchLayout(grid, ads);
        MyApp.getInstance().setDomain(domain);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The list fragment that HomeActivity shows now. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(HomeActivity home) {
        home.getSupportFragmentManager().executePendingTransactions();
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static RecyclerView list(HomeActivity home) {
        return (RecyclerView) shown(home).getView().findViewById(R.id.recycler_view);
    }
}
