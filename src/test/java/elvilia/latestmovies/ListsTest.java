/*
 * Drives HomeActivity through its action-bar menu and search view against the test site. It checks
 * the url each list fragment builds, the movies its pages yield, and how paging reacts to
 * scrolling, short or empty pages, failed requests and a lost connection. Menu picks go through
 * MenuBuilder.performItemAction so they reach onOptionsItemSelected as a real tap would, and
 * searches are submitted through the SearchView. WithSite opens the activity with MyApp preset and
 * pumps the main looper until the asynchronous loads land.
 */
package elvilia.latestmovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends WithSite {

    /**
     * The action bar is a Toolbar with appcompat's action_bar id, so its menu is the one
     * onCreateOptionsMenu filled.
     */
    static Menu menu(HomeActivity home) {
        return ((Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** Picks entry index of the Genres or Years submenu, as a tap on it does. */
    static void pick(HomeActivity home, int submenu, int index) {
        ((MenuBuilder) menu(home)).performItemAction(menu(home).findItem(submenu).getSubMenu().getItem(index), 0);
    }

    /**
     * Passing true submits the query, which fires onQueryTextSubmit and commits a SearchFrag;
     * shown runs the pending transaction so that fragment is returned.
     */
    static SearchFrag search(HomeActivity home, String terms) {
        ((SearchView) menu(home).findItem(R.id.action_search).getActionView()).setQuery(terms, true);
        return shown(home);
    }

    /** Flings the list to its last row and lets the scroll come to rest. */
    static void scrollToEnd(RecyclerView list) {
        // Three seconds of looper time lets the smooth scroll finish, so the fragment sees the
        // list come to rest on its last row.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void homeFeedLoadsTheNextPageWhenScrolledToTheEnd() throws Exception {
        // The first page holds 10 movies, and the fragment keeps its url as a prefix ending in
        // /page/.
        HomeActivity home = home(true, false, site.url());
        GenricFrag feed = shown(home);
        await(() -> feed.movieItems.size() == 10);
        assertEquals(site.url() + "/page/", feed.url);
        assertEquals("The Silent Harbor", feed.movieItems.get(0).getName());
        scrollToEnd(list(home));
        // Reaching the last row appends the second page after the first, so index 10 is that
        // page's first movie.
        await(() -> feed.movieItems.size() == 20);
        assertEquals("The Night Shift", feed.movieItems.get(10).getName());
    }

    @Test
    public void genreFromTheMenuAndBackToHome() throws Exception {
        HomeActivity home = home(true, false, site.url());
        GenricFrag feed = shown(home);
        await(() -> feed.movieItems.size() == 10);
        pick(home, R.id.genres, 0);
        GenricFrag genre = shown(home);
        await(() -> genre.movieItems.size() == 10);
        assertEquals(site.url() + "/genres/action/page/", genre.url);
        assertEquals("Iron Orchard", genre.movieItems.get(0).getName());
        // Back pops the genre transaction and brings the home fragment back; after settling, the
        // feed must still hold only its first page.
        home.onBackPressed();
        assertEquals("home", ((GenricFrag) shown(home)).category);
        settle();
        assertEquals(10, feed.movieItems.size());
    }

    @Test
    public void yearFromTheMenu() throws Exception {
        HomeActivity home = home(true, false, site.url());
        // Index 1 of the years array is the entry that yields /release/2017/.
        pick(home, R.id.years, 1);
        YearFrag year = shown(home);
        await(() -> year.movieItems.size() == 10);
        assertEquals(site.url() + "/release/2017/page/", year.url);
        assertEquals("The Last Summer", year.movieItems.get(0).getName());
        // Leaving the year list for a genre and coming back must not add a page to the year list.
        pick(home, R.id.genres, 0);
        home.onBackPressed();
        settle();
        assertEquals(10, year.movieItems.size());
    }

    @Test
    public void scrollingToTheEndOfflineSkipsNoPage() throws Exception {
        HomeActivity home = home(true, false, site.url());
        pick(home, R.id.years, 0);
        YearFrag year = shown(home);
        await(() -> year.movieItems.size() == 10);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, reaching the end must toast instead of loading.
        network.setActiveNetworkInfo(null);
        scrollToEnd(list(home));
        assertEquals("Oops! Please check internet connection.", ShadowToast.getTextOfLatestToast());
        network.setActiveNetworkInfo(online);
        // Going back up and down again while online must fetch the next page. The count of 17 is
        // ten movies from page one and seven from the next, so the page the offline scroll missed
        // is the one loaded now.
        list(home).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        scrollToEnd(list(home));
        await(() -> year.movieItems.size() == 17);
    }

    @Test
    public void leavingAListBeforeItsPageArrives() throws Exception {
        // The domain points under /blank, so every list's request gets an answer with no body.
        HomeActivity home = home(true, false, serve("/blank", ""));
        SearchFrag found = search(home, "iron");
        home.onBackPressed();
        pick(home, R.id.years, 0);
        YearFrag year = shown(home);
        home.onBackPressed();
        pick(home, R.id.genres, 0);
        GenricFrag genre = shown(home);
        home.onBackPressed();
        // Each fragment was removed before its answer came back; each must still hide its progress
        // bar when the answer arrives.
        await(() -> found.progressBar.getVisibility() == View.GONE && year.progressBar.getVisibility() == View.GONE
                && genre.progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void searchFromTheActionBar() throws Exception {
        SearchFrag found = search(home(true, false, site.url()), "last summer");
        await(() -> found.movieItems.size() == 1);
        // The search url is the domain plus /page/1/?s= and the form-encoded terms. Spaces become
        // +, and the second search checks that accented letters, & and # are percent-encoded.
        assertEquals(site.url() + "/page/1/?s=last+summer", found.url);
        assertEquals("The Last Summer", found.movieItems.get(0).getName());
        assertEquals(site.url() + "/page/1/?s=L%C3%A9on+%26+Co+%232", search(home(true, false, site.url()), "L\u00e9on & Co #2").url);
    }

    @Test
    public void searchWithoutMatchShowsNovideos() throws Exception {
        SearchFrag found = search(home(true, false, site.url()), "zzz");
        TextView novideos = found.getView().findViewById(R.id.novideos);
        // When the site finds nothing, the novideos view shows the site's message and the list
        // stays empty.
        await(() -> novideos.getVisibility() == View.VISIBLE);
        assertEquals("Sorry, but nothing matched your search criteria. Please try again with some different keywords.",
                novideos.getText().toString());
        assertTrue(found.movieItems.isEmpty());
    }

    @Test
    public void failedFirstSearchPageShowsNovideos() throws Exception {
        // With the domain under /gone the first search page fails, and novideos falls back to the
        // app's own R.string.novideos text.
        SearchFrag found = search(home(true, false, site.url() + "/gone"), "iron");
        TextView novideos = found.getView().findViewById(R.id.novideos);
        await(() -> novideos.getVisibility() == View.VISIBLE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.novideos), novideos.getText().toString());
    }

    @Test
    public void shortPageEndsPaging() throws Exception {
        HomeActivity home = home(true, false, site.url());
        pick(home, R.id.genres, 1);
        GenricFrag comedy = shown(home);
        await(() -> comedy.movieItems.size() == 8);
        scrollToEnd(list(home));
        assertEquals(1, comedy.page);
    }

    @Test
    public void listModeLoadsPageTwoOfAGenreOnceAndHomeNone() throws Exception {
        // In list mode the genre list reaches 20 movies without any scroll. It stays at page 2
        // after settling, so page 2 is loaded once, while the home feed stays at page 1.
        HomeActivity home = home(false, false, site.url());
        GenricFrag feed = shown(home);
        await(() -> feed.movieItems.size() == 10);
        pick(home, R.id.genres, 0);
        GenricFrag genre = shown(home);
        await(() -> genre.movieItems.size() == 20);
        settle();
        assertEquals(2, genre.page);
        assertEquals(1, feed.page);
    }

    @Test
    public void emptyBodyOrFailureEndsPaging() throws Exception {
        // An answer with no body toasts the server-down message and sets scrollflag, which these
        // checks treat as the end of paging. A failed request under /gone must set it too once the
        // progress bar hides.
        GenricFrag blank = shown(home(true, false, serve("/blank", "")));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Server Down. Kindly please wait few minutes", ShadowToast.getTextOfLatestToast());
        assertTrue(blank.scrollflag);
        GenricFrag failed = shown(home(true, false, site.url() + "/gone"));
        await(() -> failed.progressBar.getVisibility() == View.GONE);
        assertTrue(failed.scrollflag);
    }

    @Test
    public void gridColumnsFollowTheScreenAndListFollowsTheSwitch() {
        // Grid mode uses 2 columns on the default screen and 3 with the large qualifier, which
        // applies to activities built after it is set. List mode uses a layout manager that is not
        // a grid.
        assertEquals(2, ((GridLayoutManager) list(home(true, false, site.url())).getLayoutManager()).getSpanCount());
        assertFalse(list(home(false, false, site.url())).getLayoutManager() instanceof GridLayoutManager);
        RuntimeEnvironment.setQualifiers("+large");
        assertEquals(3, ((GridLayoutManager) list(home(true, false, site.url())).getLayoutManager()).getSpanCount());
    }
}
