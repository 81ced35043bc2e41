package net.caltano.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selledex.ui.PageRequest;

import net.caltano.Run;
import net.caltano.common.ConfigHolder;
import net.caltano.json.JsonParser;
import net.caltano.news.category.CategoryFragment;
import net.caltano.news.gy.ArticleInfo;
import net.caltano.news.gy.GyNewsModel;
import net.caltano.news.user.points.PointsPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JSONArray feed = new JSONArray();
    private StubServer server;

    @After
    public void fresh() {
        if (server != null) server.stop();
        Run.fresh();
    }

    private static JSONObject article(int key) throws Exception {
        return new JSONObject().put("key", key).put("id", "a" + key).put("title", "新闻" + key).put("source", "来源" + key)
                .put("url", "https://news.example/a" + key + ".html");
    }

    /**
     * The server is made once around this feed array, and later calls only add to the same array.
     */
    private void serve(int from, int to) throws Exception {
        for (int key = from; key <= to; key++) feed.put(article(key));
        if (server == null) {
            server = new StubServer(new JSONObject().put("news", new JSONObject().put("toutiao", feed)));
            // Every request in the test goes to the local server from here on.
            ConfigHolder.host = server.url();
        }
    }

    private ActivityController<NewsActivity> open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link), app, NewsActivity.class);
        ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class, intent).setup();
        Run.forMillis(50);
        return c;
    }

    /**
     * This returns the last added fragment of the type, which is the one shown on top.
     */
    private static <T> T top(NewsActivity a, Class<T> type) {
        List<Fragment> fragments = a.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i))) return type.cast(fragments.get(i));
        }
        return null;
    }

    /** The address the detail page's web view loaded last. */
    private static String loaded(NewsActivity a) {
        ViewGroup content = (ViewGroup) top(a, DetailFragment.class).getView().findViewById(R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void linkOpensItsPageOverTheListAndShowsOverTheLockScreen() {
        NewsActivity a = open("gylocker://action?target=points").get();
        // A gylocker link is loaded in the detail page's web view as it is.
        assertEquals("gylocker://action?target=points", loaded(a));
        PageRequest page = top(a, PointsPage.class);
        assertEquals("我的积分", ((TextView) page.getView().findViewById(R.id.text)).getText().toString());
        assertTrue(shadowOf(a).getShowWhenLocked());

        NewsActivity.navigate("https://news.example/b.html");
        assertEquals("https://news.example/b.html", loaded(a));
        shadowOf(app).clearBroadcastIntents();
        // This pause broadcast is the activity_pause that ScreenReceiver waits for.
        a.onPause();
        assertEquals("activity_pause", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((GyNewsModel.getInstance(list.getContext())).getCategory("__all__")).getArticles().get(i).getTitle());
        }
        return titles;
    }

    @Test
    public void categoryListLoadsPagesRefreshesOnTopAndOpensArticles() throws Exception {
        serve(1, 15);
        NewsActivity a = open("https://news.example/").get();
        CategoryFragment category = (CategoryFragment) top(a, MainFragment.class).getChildFragmentManager().getFragments().get(0);
        assertEquals("__all__", category.getCategory());
        RecyclerView list = category.recyclerView;
        // The first page holds the ten newest articles, newest first, so 新闻15 leads.
        assertTrue(Run.until(() -> list.getAdapter().getItemCount() == 10));
        assertEquals("新闻15", titles(list).get(0));
        assertEquals("新闻15\n来源15", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());

        // Reaching the end of the list loads the remaining five, down to 新闻1.
        list.scrollToPosition(9);
        assertTrue(Run.until(() -> list.getAdapter().getItemCount() == 15));
        assertEquals("新闻1", titles(list).get(14));

        serve(16, 16);
        // A refresh puts the new article on top and keeps the old ones below it.
        category.onRefresh();
        assertTrue(Run.until(() -> list.getAdapter().getItemCount() == 16));
        assertEquals("新闻16", titles(list).get(0));

        list.scrollToPosition(0);
        Run.forMillis(50);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://news.example/a16.html", loaded(a));

        // Removing from the model must update the list shown.
        GyNewsModel.getInstance(app).getCategory("__all__").removeArticle(0);
        Run.forMillis(50);
        assertEquals("新闻15\n来源15", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
    }

    @Test
    public void adsOfALoadedBatchStandAtEveryFifthPlace() throws Exception {
        BaseCategory category = GyNewsModel.getInstance(app).getCategory("__all__");
        for (int i = 0; i < 7; i++) {
            category.mLoadArticles.add(bind("{\"id\":\"" + i + "\",\"isad\":" + (i < 2) + "}"));
        }
        category.insertAdPosition();
        List<Boolean> ads = new ArrayList<>();
        for (BaseArticle article : category.mLoadArticles) ads.add(article.isAd());
        // Seven items, of which ids 0 and 1 are ads, end with the ads at indexes 4 and 6.
        assertEquals(List.of(false, false, false, false, true, false, true), ads);
    }

    @Test
    public void checkUpdateWaitsFiveMinutesAndAnUnreachableServerFallsBackToTheCache() throws Exception {
        serve(1, 3);
        BaseCategory category = GyNewsModel.getInstance(app).getCategory("__all__");
        category.load();
        assertTrue(Run.until(() -> category.getArticles().size() == 3));
        serve(4, 4);
        category.checkUpdate();
        Run.forMillis(300);
        assertEquals(3, category.getArticles().size());
        Field last = category.getClass().getDeclaredField("mLastUpdate");
        last.setAccessible(true);
        // This sets the last update 5 minutes and 1 ms back, just past the wait, so the check
        // fetches.
        last.setLong(category, System.currentTimeMillis() - 5 * 60 * 1000 - 1);
        category.checkUpdate();
        assertTrue(Run.until(() -> category.getArticles().size() == 4));

        server.stop();
        server = null;
        Run.fresh();
        BaseCategory offline = GyNewsModel.getInstance(app).getCategory("__all__");
        offline.load();
        // With the server gone, the category is read from the cache, which holds only the article
        // the last update brought.
        assertTrue(Run.until(() -> offline.getArticles().size() == 1));
        assertEquals("新闻4", offline.getArticles().get(0).getTitle());
    }

    private static ArticleInfo bind(String json) throws Exception {
        ArticleInfo info = new ArticleInfo();
        new JsonParser().parse(new JSONObject(json), info);
        return info;
    }

    @Test
    public void articleLayoutDateShareUrlAndAdsFollowTheFeed() throws Exception {
        // Three images with isbig true give 101, one image with isbig 1 gives 102, an image given
        // as a string gives 100, and none gives 0.
        assertEquals(101, bind("{\"img\":[\"a\",\"b\",\"c\"],\"isbig\":true}").getLayoutType());
        assertEquals(102, bind("{\"img\":[\"a\"],\"isbig\":1}").getLayoutType());
        assertEquals(100, bind("{\"img\":\"a\"}").getLayoutType());
        assertEquals(0, bind("{}").getLayoutType());

        long now = System.currentTimeMillis();
        // A create_time that cannot be parsed gives the time of binding, and a missing share_url
        // falls back to url.
        ArticleInfo info = bind("{\"url\":\"u\",\"create_time\":\"bad\",\"isad\":1}");
        assertEquals("u", info.mShareUrl);
        assertTrue(info.mPublishTime >= now);
        assertTrue(info.isAd());
        ArticleInfo shared = bind("{\"url\":\"u\",\"share_url\":\"s\",\"create_time\":\"2026-12-01 08:00\"}");
        assertEquals("s", shared.mShareUrl);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-01 08:00").getTime(), shared.mPublishTime);
        assertFalse(shared.isAd());
    }
}
