package net.caltano.account;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Application;

import net.caltano.Run;
import net.caltano.base.MainActivity;
import net.caltano.common.ConfigHolder;
import net.caltano.json.JsonParser;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private AccountStore store;

    @Before
    public void start() throws Exception {
        server = new StubServer(new JSONObject());
        store = AccountStore.getInstance(app);
    }

    @After
    public void stop() {
        server.stop();
        Run.fresh();
    }

    /** Replies as the listener got them: error and action. */
    private final List<Object[]> replies = new ArrayList<>();

    private void request(String api, Map<String, String> params, AccountStore.ResultListener listener) {
        int before = replies.size();
        store.ajaxRequest(server.url() + api, params, listener);
        Run.until(() -> replies.size() > before);
    }

    private final AccountStore.ResultListener record = (error, action) -> replies.add(new Object[]{error, action});

    @Test
    public void requestsBindTheReplyAndCarryTheCookies() {
        assertFalse(store.isSignedIn());
        Map<String, String> login = store.getParams();
        login.put("username", "小明");
        request("/account/login", login, record);
        assertEquals(0, replies.get(0)[0]);
        assertTrue(store.isSignedIn());
        assertEquals("u" + ConfigHolder.hid, store.getUid());
        assertEquals("小明", store.get("username"));

        Map<String, String> profile = new HashMap<>();
        profile.put("sex", "2");
        profile.put("birthday", "1990-01-02");
        request("/account/profile", profile, record);
        assertEquals(0, replies.get(1)[0]);
        assertEquals(2, store.get("sex"));
        assertEquals("1990-01-02", store.get("birthday"));
    }

    @Test
    public void aReplyWithoutListenerGoesToTheMainFrameAndNonJsonGivesMinusOne() {
        Robolectric.buildActivity(MainActivity.class).setup();
        store.ajaxRequest(server.url() + "/account/profile", new HashMap<>(), null);
        assertTrue(Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请登录", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());

        request("/account/none", new HashMap<>(), record);
        assertEquals(-1, replies.get(0)[0]);
        assertNull(replies.get(0)[1]);
    }

    @Test
    public void cookiesMergeByName() {
        store.setCookies(Arrays.asList(new BasicClientCookie("a", "1"), new BasicClientCookie("b", "2")));
        store.setCookies(Arrays.asList(new BasicClientCookie("b", "x=3"), new BasicClientCookie("c", "4")));
        List<String> cookies = Arrays.asList((String[]) store.get("cookies"));
        assertEquals(3, cookies.size());
        assertTrue(cookies.containsAll(Arrays.asList("a=1", "b=x=3", "c=4")));
    }

    @Test
    public void idsRotateWithTheStartCountAndPreferTheLocation() {
        assertEquals("the application counts its start", 1, store.get("app_start"));
        store.put("app_start", 7);
        store.put("news_sid", "a|b|c");
        assertEquals("b", store.getSid("news", "460"));
        store.put("news_sid.460", "z");
        assertEquals("z", store.getSid("news", "460"));
    }

    @Test
    public void onlyTheTenNewestIdsAreKept() {
        for (int i = 1; i <= 12; i++) {
            assertTrue(store.addNewsId("n" + i));
        }
        assertFalse(store.addNewsId("n12"));
        assertEquals("n12,n11,n10,n9,n8,n7,n6,n5,n4,n3", store.getNewsIds());
    }

    @Test
    public void anExpiredTokenIsDropped() {
        store.setAccessToken("t1", System.currentTimeMillis() + 60000);
        assertEquals("t1", store.getAccessToken());
        store.setAccessToken("t2", System.currentTimeMillis() - 1);
        assertNull(store.getAccessToken());
        assertEquals("", store.get("access_token"));
    }

    @Test
    public void jsonBindsConvertedValuesAndNestedObjects() throws Exception {
        new JsonParser().parse(new JSONObject("{\"sex\":\"1\",\"phone\":\"null\",\"has_signed_in\":true,\"points_task\":{\"timeout\":5000}}"), store);
        assertEquals(1, store.get("sex"));
        assertNull(store.get("phone"));
        assertTrue(store.isSignedIn());
        assertEquals(5000, store.timeout);
    }

    @Test
    public void inviteUidIsTheChannelOfTheApk() throws Exception {
        File apk = new File(app.getCacheDir(), "app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.setComment("{\"channel\":\"c9\",\"from\":\"share\"}");
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("c9", store.getInviteUid());
    }
}
