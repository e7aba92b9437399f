/*
 * Lists the movies of one site section, passed in as "cat", loaded page by page from the
 * configured domain and scraped from HTML with Jsoup. onCreateView builds a grid or list as MyApp
 * chooses, then getMovies posts the URL prefix plus the page number. ResponseHandling turns each
 * article into a MovieItemPojo, appends it to movieItems and notifies the adapter. scrollflag
 * gates EndlessScrollListener: it is true while a request runs or once a short page ends the
 * paging, and false when the next page may load on reaching the last row.
 */
package elvilia.latestmovies;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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

public class YearFrag extends Fragment {

    /**
     * The adapter's backing list. It is only appended to, so items build up over pages and stay
     * when the view is made again.
     */
    List<MovieItemPojo> movieItems = new ArrayList<>();
    List<MovieItemPojo> tempMovieItems = new ArrayList<>();
    RecyclerViewAdapter rcAdapter;
    ProgressBar progressBar;
    /**
     * Set true when a request starts, on failure, on an empty body or after a page of fewer than 9
     * items; only a non-empty successful response clears it.
     */
    boolean scrollflag;
    Bundle bundle;
    String category = "", url = "";
    private GridLayoutManager gLayout;
    private LinearLayoutManager lLayout;
    private AdView mAdView;
    /**
     * Last requested page. It is not reset, so a re-created view keeps counting from where it
     * stopped.
     */
    int page = 1;
    private boolean isViewShown = false;

    public static YearFrag newInstance(String category) {
        YearFrag fragmentFirst = new YearFrag();
        Bundle args = new Bundle();
        args.putString("cat", category);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.home, container, false);
        bundle = this.getArguments();
        // Arguments come from newInstance; without them this throws NullPointerException.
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
        rcAdapter = new RecyclerViewAdapter(getActivity(), movieItems, progressBar);
        rView.setAdapter(rcAdapter);
        // The listener casts the layout manager to LinearLayoutManager, which fits the grid too
        // since GridLayoutManager extends it.
        rView.setOnScrollListener(new EndlessScrollListener(rView));
        // A prefix ending in "page/", to which each call appends the page number; for example,
        // category "abc/" and page 3 give domain + "/abc/page/3". The category is joined straight
        // to "page/", so it needs its own trailing slash.
        url = MyApp.getInstance().getDomain() + "/" + category + "page/";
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
            getMovies(url + page);
        }
        return rootView;
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits of screenLayout; LARGE and XLARGE both count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void getMovies(String url) {
        if (MyApp.isConnectingToInternet(getActivity())) {
            // Raised before the request so scrolling cannot start a second load while this one
            // runs.
            scrollflag = true;
            progressBar.setVisibility(View.VISIBLE);
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            asyncHttpClient.addHeader("Cookie", "fb624561f4f8b25819e9b3c4fad71f85=/");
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
            scrollflag = false;
            Element nodea, nodeimg;
            // An empty body shows a toast and leaves scrollflag true, so no more pages load by
            // scrolling in this view.
            if (!(new String(responseBody)).equals("")) {

                Document doc = Jsoup.parse(new String(responseBody));
                for (Element element : doc.select("article")) {
                    // Every article must contain a link; a missing img only gives an empty image
                    // string.
                    nodea = element.select("a").first();
                    nodeimg = element.select("img").first();
                    MovieItemPojo movieItemPojo = new MovieItemPojo();
                    movieItemPojo.setName(nodea.attr("title"));
                    movieItemPojo.setImage(nodeimg != null ? nodeimg.attr("src") : "");
                    movieItemPojo.setUrl(nodea.attr("href"));
                    tempMovieItems.add(movieItemPojo);
                }
                // A short page is taken as the last: 6 items keep scrollflag true and stop paging,
                // while 10 leave it false.
                if (tempMovieItems.size() < 9) {
                    scrollflag = true;
                }
                movieItems.addAll(tempMovieItems);
                rcAdapter.notifyDataSetChanged();
                // In the list layout a full first page loads page 2 at once. For example, 10 items
                // set page to 2 and call getMovies(url + 2), and the page == 1 check allows only
                // this one extra request.
                if (!MyApp.getInstance().getswitchLayout()) {
                    if (!scrollflag) {
                        if (page == 1) {
                            page++;
                            getMovies(url + page);
                        }

                    }
                }
            } else {
                scrollflag = true;
                Toast.makeText(getActivity(), "Server Down. Kindly please wait few minutes", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failure only hides the bar and closes paging; no message is shown.
            scrollflag = true;
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Loads the next page when scrolling stops with the last row on screen.
     */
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
            if (!scrollflag) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Needs the last adapter position visible and no load running; for example,
                    // with 20 items the last visible position must be 19.
                    if (lastVisiblePosition == listView.getAdapter().getItemCount() - 1 && progressBar.getVisibility() == View.GONE) {
                        // With ads on, an ad is shown before every further page request.
                        if (MyApp.getInstance().getAds()) {
                            MyApp.getInstance().showAds();
                        }
                        // Offline getMovies only says so, and the same page stays next.
                        if (MyApp.isConnectingToInternet(getActivity())) {
                            page++;
                        }
                        getMovies(url + page);
                    }
                }
            }

        }
    }
}
