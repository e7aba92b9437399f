/*
 * Shows search results for the query passed in as "cat", loaded page by page from the configured
 * domain and scraped from HTML with Jsoup. onCreateView builds a grid or list as MyApp chooses,
 * then getMovies posts the page URL. ResponseHandling turns each article into a MovieItemPojo,
 * appends it to movieItems and notifies the adapter. scrollflag is the shared gate: it is true
 * while a request runs or once no more pages are expected, and false when EndlessScrollListener
 * may load the next page on reaching the last row. page holds the last requested page and is
 * raised before each later request.
 */
package elvilia.latestmovies;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import elvilia.latestmovies.adapter.RecyclerViewAdapter;
import elvilia.latestmovies.pojo.MovieItemPojo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class SearchFrag extends Fragment {

    /**
     * Backing list of the adapter. It is only appended to, so results build up over pages and stay
     * when the view is made again.
     */
    List<MovieItemPojo> movieItems = new ArrayList<>();
    List<MovieItemPojo> tempMovieItems = new ArrayList<>();
    RecyclerViewAdapter rcAdapter;
    ProgressBar progressBar;
    /**
     * Set true when a request starts, when it fails, on an empty body, or after a page with fewer
     * than 9 items; set false only by a non-empty successful response.
     */
    boolean scrollflag;
    Bundle bundle;
    String category = "", url = "";
    private GridLayoutManager gLayout;
    private LinearLayoutManager lLayout;
    private AdView mAdView;
    private TextView novideos;
    /**
     * Last requested page. It is never reset, so a re-created view keeps counting from where it
     * stopped.
     */
    int page = 1;
    private boolean isViewShown = false;

    public static SearchFrag newInstance(String category) {
        SearchFrag fragmentFirst = new SearchFrag();
        Bundle args = new Bundle();
        args.putString("cat", category);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.home, container, false);
        bundle = this.getArguments();
        // Arguments come from newInstance; a fragment created without them throws
        // NullPointerException here.
        category = bundle.getString("cat", "");
        progressBar = rootView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        RecyclerView rView = rootView.findViewById(R.id.recycler_view);
        rView.setHasFixedSize(true);
        // MyApp's switch picks either a grid or a vertical list. The grid has 3 columns on large
        // or bigger screens and 2 otherwise.
        if (MyApp.getInstance().getswitchLayout()) {
            if (isTablet(getActivity())) {
                gLayout = new GridLayoutManager(getActivity(), 3);
            } else {
                gLayout = new GridLayoutManager(getActivity(), 2);
            }
            rView.setLayoutManager(gLayout);

        } else {
            lLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rView.setLayoutManager(lLayout);
        }
        novideos = rootView.findViewById(R.id.novideos);
        // The same progress bar goes to the adapter; while it is visible the scroll listener
        // starts no load.
        rcAdapter = new RecyclerViewAdapter(getActivity(), movieItems, progressBar);
        rView.setAdapter(rcAdapter);
        // The listener casts the layout manager to LinearLayoutManager, which fits both choices
        // since GridLayoutManager extends it.
        rView.setOnScrollListener(new EndlessScrollListener(rView));
        // The query is URL-encoded with spaces as "+". For example, "iron & man" on page 2 gives
        // domain + "/page/2/?s=iron+%26+man".
        url = MyApp.getInstance().getDomain() + "/page/" + page + "/?s=" + Uri.encode(category, " ").replace(" ", "+");
        if (MyApp.getInstance().getAds()) {
            if (MyApp.isConnectingToInternet(getActivity())) {
                mAdView = rootView.findViewById(R.id.adView);
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }
        // A view made again for this fragment, as on coming back to it, keeps the items already
        // loaded.
        if (movieItems.isEmpty()) {
            getMovies(url);
        }
        return rootView;
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits of screenLayout; LARGE and XLARGE both count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void getMovies(String url) {
        if (MyApp.isConnectingToInternet(getActivity())) {
            Log.e("", "url::" + url);
            // Raised before the request so the scroll listener cannot start a second load while
            // this one runs.
            scrollflag = true;
            progressBar.setVisibility(View.VISIBLE);
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            asyncHttpClient.addHeader("Cookie", "fb624561f4f8b25819e9b3c4fad71f85=/");
            // The query travels in the URL; the POST has no body.
            asyncHttpClient.post(url, null, new ResponseHandling());
        } else {
            Toast.makeText(getActivity(), "Oops! Please check internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    class ResponseHandling extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);
            // The fragment has left its activity, e.g. the user went back, so nothing is shown.
            if (getActivity() == null) {
                return;
            }
            tempMovieItems = new ArrayList<MovieItemPojo>();
            tempMovieItems.clear();
            scrollflag = false;
            novideos.setVisibility(View.GONE);
            Element nodea, nodeimg;
            // An empty body is treated as a server fault: a toast is shown and scrollflag stays
            // true, so this view loads no further pages by scrolling.
            if (!(new String(responseBody)).equals("")) {

                Document doc = Jsoup.parse(new String(responseBody));
                for (Element element : doc.select("article")) {
                    // Articles carrying the site's no-results text are skipped, so a search
                    // without matches adds nothing.
                    if (!element.text().contains("but nothing matched your search criteria")) {
                        // Each kept article must contain a link, while a missing img only gives an
                        // empty image string.
                        nodea = element.select("a").first();
                        nodeimg = element.select("img").first();
                        MovieItemPojo movieItemPojo = new MovieItemPojo();
                        movieItemPojo.setName(nodea.attr("title"));
                        movieItemPojo.setImage(nodeimg != null ? nodeimg.attr("src") : "");
                        movieItemPojo.setUrl(nodea.attr("href"));
                        tempMovieItems.add(movieItemPojo);
                    }
                }
                // A short page is taken as the last one: 6 results leave scrollflag true and stop
                // paging, while 10 results leave it false.
                if (tempMovieItems.size() < 9) {
                    scrollflag = true;
                }
                movieItems.addAll(tempMovieItems);
                rcAdapter.notifyDataSetChanged();
                // Zero only when no page so far produced any item.
                if (movieItems.size() == 0) {
                    novideos.setVisibility(View.VISIBLE);
                    novideos.setText("Sorry, but nothing matched your search criteria. Please try again with some different keywords.");
                } else {
                    // In the list layout a full first page loads page 2 at once. For example, 10
                    // results set page to 2 and call getMovies, and the page == 1 check keeps this
                    // to a single extra request.
                    if (!MyApp.getInstance().getswitchLayout()) {
                        if (!scrollflag) {
                            if (page == 1) {
                                page++;
                                url = MyApp.getInstance().getDomain() + "/page/" + page + "/?s=" + Uri.encode(category, " ").replace(" ", "+");
                                getMovies(url);
                            }
                        }
                    }
                    novideos.setVisibility(View.GONE);
                }
            } else {
                scrollflag = true;
                Toast.makeText(getActivity(), "Server Down. Kindly please wait few minutes", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            scrollflag = true;
            progressBar.setVisibility(View.GONE);
            // Only a failed first page shows the empty view, with whatever text it already holds.
            if (page == 1) {
                novideos.setVisibility(View.VISIBLE);
            }
        }
    }


    public class EndlessScrollListener extends RecyclerView.OnScrollListener {
        private RecyclerView listView;
        boolean flag = false;

        public EndlessScrollListener(RecyclerView listView) {

            this.listView = listView;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            // All of these must hold: paging open, scroll idle, last row visible and no load
            // running. For example, with 20 items the last visible position must be 19.
            if (!scrollflag) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastVisiblePosition == listView.getAdapter().getItemCount() - 1 && progressBar.getVisibility() == View.GONE) {
                        // Offline getMovies only says so, and the same page stays next.
                        if (MyApp.isConnectingToInternet(getActivity())) {
                            page++;
                        }
                        // With ads on, an ad is shown before every further page request.
                        if (MyApp.getInstance().getAds()) {
                            MyApp.getInstance().showAds();
                        }
                        url = MyApp.getInstance().getDomain() + "/page/" + page + "/?s=" + Uri.encode(category, " ").replace(" ", "+");
                        getMovies(url);
                    }
                }
            }

        }
    }
}
