/*
 * Taps rows of the home feed and checks that a tap reads the movie's page, fills in both player
 * urls and starts PlayerActivity with the movie as the "item" extra. It also checks that a tap
 * during a load is ignored and that the player loads the chosen server's url. Interstitial shows
 * are counted by log lines under the tag InterstitialAd, and rows are checked for their title and
 * poster.
 */
package elvilia.latestmovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import elvilia.latestmovies.pojo.MovieItemPojo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MovieTest extends WithSite {

    /** Opens the home feed and waits for its first page. */
    static HomeActivity feed(boolean ads) throws Exception {
        HomeActivity home = home(true, ads, site.url());
        GenricFrag feed = shown(home);
        await(() -> feed.movieItems.size() == 10);
        return home;
    }

    static RecyclerViewHolders row(HomeActivity home, int position) {
        // Only a bound, laid-out row is returned, so the tests use rows near the top of the first
        // page.
        return (RecyclerViewHolders) list(home).findViewHolderForAdapterPosition(position);
    }

    /** Waits for the player that a tap opens and returns the movie it was handed. */
    static MovieItemPojo played(HomeActivity home) throws Exception {
        // Peeking leaves the intent queued while waiting; getNextStartedActivity then removes it,
        // so a later null check sees only newer starts.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        return (MovieItemPojo) player.getSerializableExtra("item");
    }

    @Test
    public void tapOpensThePlayerWithTheMoviesPlayers() throws Exception {
        HomeActivity home = feed(false);
        row(home, 2).itemView.performClick();
        MovieItemPojo movie = played(home);
        assertEquals("The Last Summer", movie.getName());
        // The test expects videourl1 to be the /2 embed and videourl2 the /1 embed.
        assertEquals(site.url() + "/embed/the-last-summer/2", movie.getVideourl1());
        assertEquals(site.url() + "/embed/the-last-summer/1", movie.getVideourl2());
    }

    @Test
    public void moviePageWithOnePlayerWithoutQueryOrWithNone() throws Exception {
        HomeActivity home = feed(false);
        GenricFrag feed = shown(home);
        // These rows' page urls are pointed at served pages: one with a single iframe and one with
        // no player at all.
        feed.movieItems.get(0).setUrl(serve("/one", "<article><iframe src=\"" + site.url() + "/embed/x\"></iframe></article>"));
        feed.movieItems.get(1).setUrl(serve("/none", "<article><p>Coming soon</p></article>"));
        row(home, 0).itemView.performClick();
        MovieItemPojo movie = played(home);
        // With a single player, both urls take its src.
        assertEquals(site.url() + "/embed/x", movie.getVideourl1());
        assertEquals(site.url() + "/embed/x", movie.getVideourl2());
        row(home, 1).itemView.performClick();
        // A page with no player gives a toast, and no activity is started.
        await(() -> "Something went wrong.. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void tapWhileLoadingDoesNothing() throws Exception {
        HomeActivity home = feed(false);
        row(home, 0).itemView.performClick();
        // This tap comes while the first row's page is still being read, so it is dropped: only
        // the first movie opens, and nothing more starts after settling.
        row(home, 1).itemView.performClick();
        assertEquals("The Silent Harbor", played(home).getName());
        settle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void playerPlaysTheFirstUrlAndSwitchesServers() {
        MovieItemPojo movie = new MovieItemPojo();
        movie.setName("Steel Rain");
        movie.setVideourl1("http://127.0.0.1:1/embed/steel-rain/2");
        movie.setVideourl2("http://127.0.0.1:1/embed/steel-rain/1");
        // The shadow WebView only records the last url it was asked to load, so these urls are
        // never fetched.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("item", movie)).setup().get();
        WebView webView = player.findViewById(R.id.webview);
        assertEquals(movie.getVideourl1(), shadowOf(webView).getLastLoadedUrl());
        player.findViewById(R.id.server2).performClick();
        assertEquals(movie.getVideourl2(), shadowOf(webView).getLastLoadedUrl());
        player.findViewById(R.id.server1).performClick();
        assertEquals(movie.getVideourl1(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void adsShowTheBannerAndAnInterstitialEveryThirdTapAndPageLoad() throws Exception {
        HomeActivity home = feed(true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        // With ads on, the first two taps each open the player.
        for (int tap = 1; tap <= 2; tap++) {
            row(home, 0).itemView.performClick();
            played(home);
        }
        // The third tap matches MyApp.showCount, which turns true after two counted taps: it shows
        // one interstitial and opens no player.
        row(home, 0).itemView.performClick();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        settle();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Loading the next page shows another interstitial, which makes two.
        ListsTest.scrollToEnd(list(home));
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void rowsShowTitleAndPoster() throws Exception {
        RecyclerViewHolders row = row(feed(false), 0);
        assertEquals("The Silent Harbor", row.title.getText().toString());
        // The poster arrives asynchronously; await pumps the looper until it is set.
        await(() -> row.image.getDrawable() != null);
    }
}
