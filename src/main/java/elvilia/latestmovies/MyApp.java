package elvilia.latestmovies;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the settings that Spalsh reads from the remote config, and the interstitial ad shown on
 * page loads and on every third tap.
 */
public class MyApp extends Application {
    private static MyApp mInstance;
    private boolean switchLayout, ads;
    private String domain = "";
    private int tapCount = 0;
    private InterstitialAd mInterstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static MyApp getInstance() {
        return mInstance;
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // true shows the movies in a grid, false in a list
    public void switchLayout(boolean switchLayout, boolean ads) {
        this.switchLayout = switchLayout;
        this.ads = ads;
    }

    public boolean getswitchLayout() {
        return switchLayout;
    }

    public boolean getAds() {
        return ads;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Shows the loaded interstitial, loads the next one and starts counting taps again.
     */
    public void showAds() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        tapCount = 0;
    }

    /**
     * True when ads are on and two rows were opened since the last ad, so this third tap shows one.
     */
    public boolean showCount() {
        return ads && tapCount >= 2;
    }

    public void showincrement() {
        tapCount++;
    }
}
