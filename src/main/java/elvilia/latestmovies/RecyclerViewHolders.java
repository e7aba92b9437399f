/*
 * Holds one movie row's title and image views and turns a tap on the row into a load of that
 * movie's page. A tap is ignored while the progress bar is visible. Otherwise MyApp either shows
 * an ad, which uses up the tap, or counts the tap, and getInfo fetches the item's URL.
 * ResponseHandling parses the reply with Jsoup, stores up to two iframe sources from the first
 * article into the tapped item and opens PlayerActivity with it. The item list and progress bar
 * come from the caller, so the bar also serves as a busy flag for clicks.
 */
package elvilia.latestmovies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import elvilia.latestmovies.pojo.MovieItemPojo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView title;
    public ImageView image;
    /**
     * Entries of this caller-supplied list are changed in place: the handler writes video URLs
     * into the tapped item.
     */
    List<MovieItemPojo> itemList = new ArrayList<>();
    Context context;
    /**
     * Set at click time so the asynchronous handler updates and sends the item that was tapped.
     */
    int position = 0;
    ProgressBar progressBar;

    public RecyclerViewHolders(Context context, List<MovieItemPojo> itemList, View itemView, ProgressBar progressBar) {
        super(itemView);
        this.itemList = itemList;
        this.context = context;
        this.progressBar = progressBar;
        itemView.setOnClickListener(this);
        title = itemView.findViewById(R.id.title);
        image = itemView.findViewById(R.id.img_pic);

    }

    @Override
    public void onClick(View view) {
        // A visible bar means a page load is running, so further taps do nothing until onSuccess
        // or onFailure hides it.
        if (progressBar.getVisibility() == View.GONE) {
            // When showCount is true the tap only shows an ad and nothing opens, so the user must
            // tap again.
            if (MyApp.getInstance().showCount()) {
                MyApp.getInstance().showAds();
            } else {
                MyApp.getInstance().showincrement();
                position = getPosition();
                getInfo(itemList.get(getPosition()).getUrl());
            }

        }
    }

    public void getInfo(String url) {
        // Offline, only a toast is shown and the bar stays hidden, so the row can be tapped again.
        if (MyApp.isConnectingToInternet(context)) {
            progressBar.setVisibility(View.VISIBLE);
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            asyncHttpClient.addHeader("Cookie", "fb624561f4f8b25819e9b3c4fad71f85=/");
            asyncHttpClient.get(url, new ResponseHandling());
        } else {
            Toast.makeText(context, "Oops! Please check internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    class ResponseHandling extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);
            Element article;
            Log.e("data", "daa" + new String(responseBody));
            Document doc = Jsoup.parse(new String(responseBody));
            // Only the first article is searched; with none, the method ends and no message is
            // shown.
            article = doc.select("article").first();
            if (article != null) {
                Element secondIframe, firstIframe;
                try {
                    // get(1) throws when fewer than two iframes exist, which sends control to the
                    // catch. The second iframe feeds videourl1 and the first feeds videourl2.
                    secondIframe = article.select("iframe").get(1);
                    firstIframe = article.select("iframe").get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    // only one player embedded: use it for both video urls (none leaves both null)
                    secondIframe = article.select("iframe").first();
                    firstIframe = article.select("iframe").first();
                }
                // secondIframe is null only when the article holds no iframe at all.
                if (secondIframe != null) {
                    // Any query string is cut at the first "?", e.g. ".../embed/abc?autoplay=1"
                    // becomes ".../embed/abc".
                    itemList.get(position).setVideourl1(secondIframe.attr("src").split("\\?")[0]);
                    itemList.get(position).setVideourl2(firstIframe.attr("src").split("\\?")[0]);
                    // Connectivity is checked again after the page arrives, before the player
                    // opens.
                    if (MyApp.isConnectingToInternet(context)) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            Intent intent = new Intent(context, PlayerActivity.class);
                            Bundle bundle = new Bundle();
                            // The whole item, with both video URLs, goes under the key "item", so
                            // MovieItemPojo must stay Serializable.
                            bundle.putSerializable("item", itemList.get(position));
                            intent.putExtras(bundle);
                            // context is cast to Activity right after this for the transition, so
                            // holders must be built with an Activity context or this throws
                            // ClassCastException.
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);

                        } else {
                            Intent intent = new Intent(context, PlayerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("item", itemList.get(position));
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                        }
                    } else {
                        Toast.makeText(context, "Oops! Connection Lost", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "Something went wrong.. Please try again", Toast.LENGTH_SHORT).show();
                }


            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failure only hides the bar and logs the message; no toast is shown and the row can
            // be tapped again.
            progressBar.setVisibility(View.GONE);
            Log.d("LECHIHUNG", String.valueOf(error.getMessage()));
        }
    }


}
