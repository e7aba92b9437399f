/*
 * Full-screen start screen that loads a JSON config and routes the app on it. onCreate passes
 * getCall the URL from the "config.url" system property or a built-in default; offline, a toast
 * shows and the activity finishes. On success the handler stores the layout, ads and domain
 * settings in MyApp, then opens HomeActivity or Welcome and finishes itself.
 */
package elvilia.latestmovies;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class Spalsh extends AppCompatActivity {
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_act);
        progressBar = findViewById(R.id.progressbar);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getCall(System.getProperty("config.url", "https://files.example/s/config/hd.json"));

    }

    public void getCall(String url) {
        if (MyApp.isConnectingToInternet(this)) {
            progressBar.setVisibility(View.VISIBLE);
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
            // POST with no body; the config comes back in the response.
            asyncHttpClient.post(url, null, new ResponseHandlerClass());
        } else {
            Toast.makeText(this, "Oops! Please check internet connection.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class ResponseHandlerClass extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressBar.setVisibility(View.GONE);
            try {
                // An empty body does nothing: the screen stays, with the bar hidden.
                if (!(new String(responseBody)).equals("")) {
                    // A non-JSON body or a missing key throws JSONException, which is caught below
                    // and leaves the screen in place.
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    String message = jsonObject.getString("message");
                    boolean switchLayout = jsonObject.getBoolean("switch");
                    boolean ads = jsonObject.getBoolean("ads");
                    // Stored before any navigation so the next screens read the layout, ads and
                    // domain settings from MyApp.
                    MyApp.getInstance().switchLayout(switchLayout, ads);
                    MyApp.getInstance().setDomain(jsonObject.getString("domain"));
                    progressBar.setVisibility(View.GONE);
                    // versioncode arrives as a string and is parsed. "2" opens HomeActivity, while
                    // "1" or "0" opens Welcome with the message; a non-number throws
                    // NumberFormatException into the catch.
                    if (1 < Integer.parseInt(jsonObject.getString("versioncode"))) {
                        Intent in1 = new Intent(Spalsh.this, HomeActivity.class);
                        startActivity(in1);
                        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                        finish();
                    } else {
                        Intent in1 = new Intent(Spalsh.this, Welcome.class);
                        if (message == null) {
                            message = "";
                        }
                        in1.putExtra("message", message);
                        startActivity(in1);
                        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                        finish();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failure only hides the bar; the screen stays, with no message.
            progressBar.setVisibility(View.GONE);
        }
    }
}
