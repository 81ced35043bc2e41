/*
 * Hosts one MainFragment and routes URIs into it: a URI from the launch intent (handled once, on
 * the first resume) or from a new intent is loaded into a reused DetailFragment, and its "target"
 * query parameter can also open one of four user pages. A static instance, set in onCreate and
 * cleared in onDestroy, lets navigate() load URLs from elsewhere while the activity exists, and
 * calls made with no instance are dropped. URL loading relies on mainFragment, which onCreate
 * creates.
 */
package net.caltano.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.selledex.ads.AdsUtils;
import com.selledex.sys.tracker.ActivityTracker;
import com.selledex.ui.BaseActivity;
import com.selledex.ui.PageRequest;

import net.caltano.news.user.points.ExchangePage;
import net.caltano.news.user.points.PointsPage;
import net.caltano.news.user.profile.SignPage;
import net.caltano.news.user.profile.UserPage;

public class NewsActivity extends BaseActivity {

    /**
     * Points at the live activity; while it is null, navigate() does nothing.
     */
    private static NewsActivity instance;
    private MainFragment mainFragment;
    private DetailFragment detailFragment;
    private boolean intentHandled = false;

    public static void navigate(String url) {
        if (instance != null)
            instance.loadUrl(url);
    }

    private void showPage(PageRequest request) {
        mainFragment.show(request);
    }

    /**
     * The first call creates the DetailFragment with the URL, and later calls reuse it through
     * load(); either way it is then shown inside mainFragment.
     */
    private void loadUrl(String url) {
        if (detailFragment == null) {
            detailFragment = DetailFragment.newInstance(url);
        } else
            detailFragment.load(url);
        mainFragment.show(detailFragment);
    }

    @Override
    protected final void handleUri(Uri data) {
        if (data != null) {
            loadUrl(data.toString());
            AdsUtils.setActivityShowOnLock(this);
        }
        // Values other than the four cases below are ignored; for example, ?target=points opens
        // PointsPage after the URL has been loaded.
        String target = data.getQueryParameter("target");
        if (!TextUtils.isEmpty(target)) {
            switch (target) {
                case "sign":
                    showPage(new SignPage());
                    break;
                case "user":
                    showPage(new UserPage());
                    break;
                case "points":
                    showPage(new PointsPage());
                    break;
                case "exchange":
                    showPage(new ExchangePage());
                    break;
            }
        }
    }

    @Override
    protected final void onAction(BaseActivity.ActionListener action) {

    }

    @Override
    protected final void onMessage(String data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set during creation so that navigate() calls reach this activity from then on.
        instance = this;
        mainFragment = new MainFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment, mainFragment, mainFragment.getClass().getSimpleName());
        transaction.commit();
        ActivityTracker.track(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without data leaves the current page unchanged.
        if (null != intent.getData())
            handleUri(intent.getData());
    }

    @Override
    public void onPause() {
        super.onPause();
        AdsUtils.sendAdsActivityPauseBroadcast(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, and intentHandled makes sure the launch
        // URI is handled only the first time.
        if (!intentHandled && null != getIntent().getData()) {
            intentHandled = true;
            handleUri(getIntent().getData());
        }
    }
}
