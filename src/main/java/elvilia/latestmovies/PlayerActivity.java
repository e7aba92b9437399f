package elvilia.latestmovies;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import elvilia.latestmovies.pojo.MovieItemPojo;

/**
 * Plays the movie that RecyclerViewHolders hands on as "item": its first player url at once, and
 * either url from the two server buttons.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {
    WebView webView;
    MovieItemPojo item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        item = (MovieItemPojo) getIntent().getSerializableExtra("item");
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.server1).setOnClickListener(this);
        findViewById(R.id.server2).setOnClickListener(this);
        webView.loadUrl(item.getVideourl1());
    }

    @Override
    public void onClick(View view) {
        webView.loadUrl(view.getId() == R.id.server1 ? item.getVideourl1() : item.getVideourl2());
    }
}
