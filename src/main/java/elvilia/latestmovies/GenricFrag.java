/*
 * Shows movies scraped from a site's pages as a scrolling list or grid, one category per fragment
 * instance, and loads further pages as the user scrolls. onCreateView builds the base URL from the
 * category and MyApp's domain, then requests the first page. getMovies posts the request, and
 * ResponseHandling parses each article element into a MovieItemPojo, appends it to movieItems and
 * refreshes the adapter. EndlessScrollListener calls getMovies for the next page when scrolling
 * stops on the last item. The shared scrollflag blocks scroll loads while a request runs, or once
 * a page came back short, empty or failed.
 */
package elvilia.latestmovies;

import android.content.Context;
import android.content.res.Configuration;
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
import org.jsoup.select.Elements;

public class GenricFrag extends Fragment {
    private GridLayoutManager gLayout;
    private LinearLayoutManager lLayout;
    /**
     * Items the adapter shows. They live on the fragment rather than the view, so a recreated view
     * reuses them.
     */
    List<MovieItemPojo> movieItems = new ArrayList<MovieItemPojo>();
    List<MovieItemPojo> tempMovieItems = new ArrayList<MovieItemPojo>();
    RecyclerViewAdapter rcAdapter;
    String category = "";
    ProgressBar progressBar;
    Bundle bundle;
    String url = "";
    /**
     * Number of the page last requested; it is appended to url for each request.
     */
    int page = 1;
    private AdView mAdView;
    private boolean isViewShown = false;
    /**
     * While true, scroll-driven loading is blocked. It is set when each request starts and cleared
     * only by a successful response.
     */
    boolean scrollflag;

    // newInstance constructor for creating fragment with arguments
    public static GenricFrag newInstance(String cat) {
        GenricFrag fragmentFirst = new GenricFrag();
        Bundle args = new Bundle();
        // The key "cat" must match the one onCreateView reads back.
        args.putString("cat", cat);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home, container, false);

        bundle = this.getArguments();
        // Arguments must have been set, as newInstance does, because bundle is used without a null
        // check.
        category = bundle.getString("cat", "");
        progressBar = rootView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        RecyclerView rView = rootView.findViewById(R.id.recycler_view);
        rView.setHasFixedSize(true);
        // The grid has 3 columns on tablets and 2 otherwise; when the switch is off, a vertical
        // list is used instead.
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

        // Google Ads
        if (MyApp.getInstance().getAds() && MyApp.isConnectingToInternet(getActivity())) {
            mAdView = rootView.findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        rcAdapter = new RecyclerViewAdapter(getActivity(), movieItems,progressBar);
        rView.setAdapter(rcAdapter);
        rView.setOnScrollListener(new EndlessScrollListener(rView));
        if(category.equals("home")){
            url = MyApp.getInstance().getDomain() + "/page/";
        }
        else{
            // For category "action" with page 2, the request goes to domain +
            // "/genres/action/page/2".
            url = MyApp.getInstance().getDomain() + "/genres/" + category + "/page/";
        }

        // A view made again for this fragment, as on coming back to it, keeps the items already
        // loaded.
        if (movieItems.isEmpty()) {
            getMovies(url + page);
        }

        return rootView;
    }

    public static boolean isTablet(Context context) {
        // Only the size bits of screenLayout are compared, so both large and xlarge screens count
        // as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void getMovies(String url) {
        if (MyApp.isConnectingToInternet(getActivity())) {
            // This is set before the request so that a scroll during loading cannot start a second
            // request.
            scrollflag = true;
            progressBar.setVisibility(View.VISIBLE);
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

            asyncHttpClient.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");

            asyncHttpClient.addHeader("Cookie", "fb624561f4f8b25819e9b3c4fad71f85=/");
            // The POST carries no parameters; its outcome arrives in ResponseHandling.
            asyncHttpClient.post(url,null, new ResponseHandling() );
        } else {
            Toast.makeText(getActivity(), "Oops! Please check internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    class ResponseHandling extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The progress bar is hidden before the activity check, so it is cleared even when
            // nothing else runs.
            progressBar.setVisibility(View.GONE);
            // The fragment has left its activity, e.g. the user went back, so nothing is shown.
            if (getActivity() == null) {
                return;
            }
            // A fresh list for each response holds only this page's items, so the size check below
            // counts this page alone.
            tempMovieItems = new ArrayList<MovieItemPojo>();
            scrollflag = false;

            Log.e("", "res:::" + new String(responseBody));
            // An empty body is treated as a server outage rather than an empty page.
            if(!new String(responseBody).equals("")){
                String html = new String(responseBody);
                Document doc = Jsoup.parse(html);
                Elements elements = doc.select("article");
                for(Element e : elements){

                    // Each article is assumed to hold a link; a missing image only leaves the
                    // image empty.
                    Element nodea = e.select("a").first();
                    Element nodeimg = e.select("img").first();

                    MovieItemPojo movieItem = new MovieItemPojo();
                    movieItem.setName(nodea.attr("title"));
                    movieItem.setImage(nodeimg != null ? nodeimg.attr("src") : "");
                    movieItem.setUrl(nodea.attr("href"));

                    tempMovieItems.add(movieItem);
                }
                // A page with fewer than 9 items is taken as the last one, so scrollflag stays set
                // and no further scroll loads happen.
                if(tempMovieItems.size() < 9){
                    scrollflag = true;
                }
                // Appending at the current size keeps earlier pages above the new items.
                movieItems.addAll(movieItems.size(),tempMovieItems);
                rcAdapter.notifyDataSetChanged();

                // Calling Next Page
                if (!MyApp.getInstance().getswitchLayout()) {
                    // In list mode, a non-home category whose first page was full fetches page 2
                    // at once, without waiting for a scroll.
                    if (!scrollflag && !category.equals("home") && page == 1) {
                        page = page + 1;
                        getMovies(url + page);
                    }
                }
            }
            else{
                scrollflag = true;
                Toast.makeText(getActivity(),"Server Down. Kindly please wait few minutes",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // After a failure, scrollflag stays set, so scrolling starts no more requests.
            scrollflag = true;
            progressBar.setVisibility(View.GONE);
        }
    }

    // Pagination
    public class EndlessScrollListener extends RecyclerView.OnScrollListener {
        private RecyclerView listView;
        boolean flag = false;

        public EndlessScrollListener(RecyclerView listView) {
            this.listView = listView;
        }

        @Override
        public void onScrolled(RecyclerView rView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int scrollState) {
            // GridLayoutManager extends LinearLayoutManager, so this cast works for both layouts
            // chosen in onCreateView.
            LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            // The next page loads only once scrolling stops with the last item visible.
            if (!scrollflag && scrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == listView.getAdapter().getItemCount() - 1) {
                // A visible progress bar means a request is still running, which is a second guard
                // besides scrollflag.
                if (progressBar.getVisibility() == View.GONE) {
                    // Offline getMovies only says so, and the same page stays next.
                    if (MyApp.isConnectingToInternet(getActivity())) {
                        page = page + 1;
                    }
                    if(MyApp.getInstance().getAds()){
                        MyApp.getInstance().showAds();
                    }
                    getMovies(url + page);
                }
            }
        }
    }
}
