package net.caltano.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.caltano.Run;
import net.caltano.common.ConfigHolder;
import net.caltano.locker.LockService;
import net.caltano.news.NewsActivity;
import net.caltano.news.user.profile.SignPage;
import net.caltano.settings.SettingsItemList;
import net.caltano.ui.settings.SettingsListFragment;
import net.caltano.util.AppHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainFrameTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void fresh() {
        Run.fresh();
        ShadowSystemProperties.reset();
    }

    private ActivityController<MainActivity> launch(String link) {
        Intent intent = link == null ? new Intent(app, MainActivity.class)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link), app, MainActivity.class);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Run.forMillis(50);
        return c;
    }

    private static Intent next(MainActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static SettingsListFragment settings(MainActivity a) {
        return (SettingsListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static List<String> ids(SettingsItemList items) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) ids.add(items.get(i).id);
        return ids;
    }

    @Test
    public void launcherListsSettingsAndATapOpensTheTargetThroughTheMainFrame() {
        View lock = Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().get().getLockView();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Run.forMillis(200);
        assertTrue(lock.isAttachedToWindow());
        ActivityController<MainActivity> c = launch(null);
        assertFalse("the main frame removes the overlays", lock.isAttachedToWindow());
        MainActivity a = c.get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.list);
        View sign = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("每日签到", ((TextView) sign).getText().toString());
        sign.performClick();
        Intent link = next(a);
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        c.newIntent(link);
        Intent news = next(a);
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("gylocker://action?target=sign", news.getDataString());
    }

    @Test
    public void webLinkOpensTheNewsReaderAndALinkWithoutHostOnlyTheMainFrame() {
        Intent news = next(launch("https://news.example/a1.html").get());
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("https://news.example/a1.html", news.getDataString());
        MainActivity a = launch("gylocker:open").get();
        assertNull(next(a));
        assertNotNull(settings(a));
    }

    @Test
    public void permissionLinkOpensItsSettingsAndReopensTheAppOnceGranted() {
        MainActivity a = launch("gylocker://system/permission?name=SHOW_NOTIFICATIONS").get();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, next(a).getAction());
        Run.forMillis(1600);
        assertNull(next(a));
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/x.Listener");
        Run.forMillis(600);
        Intent back = next(a);
        assertEquals("gylocker://action?target=current", back.getDataString());
        assertEquals(app.getPackageName(), back.getPackage());

        MainActivity security = launch("gylocker://action?target=security&start=true").get();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next(security).getAction());
    }

    private MainActivity shown;

    /** The title of the dialog a fresh main activity shows on this ROM, or null. */
    private String dialogOn(String prop, String value) {
        ShadowSystemProperties.reset();
        if (prop != null) ShadowSystemProperties.override(prop, value);
        shown = launch(null).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void resumeShowsTheDialogTheRomNeedsAndItsButtonFollowsTheLink() {
        assertNull(dialogOn(null, null));
        assertEquals("开启开机启动", dialogOn("ro.miui.ui.version.name", "V12"));
        assertEquals("开启辅助功能", dialogOn("ro.build.version.emui", "EmotionUI_5.0"));
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals("开启悬浮窗权限", dialogOn("ro.vivo.os.version", "3.0"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = next(shown);
        assertEquals("gylocker://system/permission?name=FLOAT_WIN", link.getDataString());
    }

    @Test
    public void backGoesToThePageFirstAndOnOppoMovesTheTaskBackInsteadOfFinishing() {
        MainActivity plain = launch(null).get();
        SignPage page = new SignPage();
        plain.getSupportFragmentManager().beginTransaction().add(R.id.fragment, page).addToBackStack(null).commit();
        Run.forMillis(50);
        plain.onBackPressed();
        Run.forMillis(50);
        assertFalse(page.isAdded());
        assertFalse(plain.isFinishing());
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        ShadowSystemProperties.override("ro.build.version.opporom", "V3.1.0");
        MainActivity oppo = launch(null).get();
        oppo.onBackPressed();
        assertFalse(oppo.isFinishing());
    }

    @Test
    public void toastAndCallbackReachTheRunningMainActivity() {
        MainActivity a = launch(null).get();
        BaseMainActivity.showToast("已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        final List<ActionHandler> got = new ArrayList<>();
        BaseMainActivity.sendCallback(got::add);
        assertEquals(List.of(a), got);
    }

    @Test
    public void updateCheckDownloadsANewerVersionAndInstallsIt() throws Exception {
        JSONObject update = new JSONObject().put("version", "1.0.0");
        StubServer server = new StubServer(new JSONObject().put("update", update)
                .put("files", new JSONObject().put("/locker.apk", "target/resources.ap_")));
        ConfigHolder.host = server.url();
        String apk = server.url() + "/locker.apk";
        update.put("url", apk);
        MainActivity same = launch(null).get();
        Run.forMillis(1500);
        assertNull(next(same));

        update.put("version", "1.2.0");
        MainActivity a = launch(null).get();
        Run.forMillis(1000);
        assertTrue(Run.until(() -> AppHelper.getApkFile(apk).exists()));
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Run.forMillis(50);
            install = next(a);
        }
        server.stop();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void settingsListDropsDividersAndHidesDoneOrMissingItemsAndResyncsSwitches() {
        ActivityController<MainActivity> c = launch(null);
        SettingsListFragment f = settings(c.get());
        assertEquals(List.of("news", "sign", "user", "points", "exchange", "d2", "float_win", "auto_run"), ids(f.getItems()));
        assertTrue(f.getItems().itemsById.get("auto_run").selected);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("exchange_done", 1).putInt("auto_run", 0).commit();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        f.loadCategory("main");
        assertEquals(List.of("news", "sign", "user", "points", "d2", "float_win", "auto_run", "wechat"), ids(f.getItems()));
        f.getItems().itemsById.get("auto_run").setSelected(true);
        c.pause().resume();
        assertFalse(f.getItems().itemsById.get("auto_run").selected);
    }

    @Test
    public void versionsCompareBySegments() {
        assertTrue(AppHelper.parseVersion("1.2") > AppHelper.parseVersion("1.1.9"));
        assertEquals(AppHelper.parseVersion("3.1"), AppHelper.parseVersion("V3.1"));
        assertEquals(-1, AppHelper.parseVersion("none"));
    }

    @Test
    public void updateLinkForTheMarketOpensAKnownMarket() {
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.huawei.appmarket";
        market.activityInfo.name = "Market";
        Intent details = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, market);
        assertFalse("no download", AppHelper.downloadUpdate(app, "https://news.example/gylocker_update"));
        assertEquals("com.huawei.appmarket", shadowOf(app).getNextStartedActivity().getPackage());
    }

    private static MotionEvent touch(long down, int action, float x) {
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 200f, 0);
    }

    @Test
    public void titleBarPageShowsItsTitleAndClosesOnBackOrAnEdgeSwipe() {
        MainActivity a = launch(null).get();
        View below = settings(a).getView();
        SignPage page = new SignPage();
        a.getSupportFragmentManager().beginTransaction().add(R.id.fragment, page).addToBackStack(null).commit();
        Run.forMillis(50);
        assertEquals("每日签到", ((TextView) page.getView().findViewById(R.id.text)).getText().toString());
        page.getView().findViewById(R.id.back).performClick();
        Run.forMillis(50);
        assertFalse(page.isAdded());

        SignPage swiped = new SignPage();
        a.getSupportFragmentManager().beginTransaction().add(R.id.fragment, swiped).addToBackStack(null).commit();
        Run.forMillis(50);
        below.setVisibility(View.GONE);
        View layout = swiped.getView();
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 1));
        for (int x = 30; x <= 210; x += 60) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            layout.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x));
        }
        assertEquals("the page below shows during the drag", View.VISIBLE, below.getVisibility());
        layout.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 240));
        for (int i = 0; i < 60 && swiped.isAdded(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            layout.computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(swiped.isAdded());
    }

    @Test
    public void hiddenPageStaysHiddenAfterARestore() {
        MainActivity a = launch(null).get();
        SignPage page = new SignPage();
        a.getSupportFragmentManager().beginTransaction().add(R.id.fragment, page).hide(page).commit();
        Run.forMillis(50);
        Fragment.SavedState state = a.getSupportFragmentManager().saveFragmentInstanceState(page);
        SignPage restored = new SignPage();
        restored.setInitialSavedState(state);
        a.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, restored).commit();
        Run.forMillis(50);
        assertTrue(restored.isHidden());
    }
}
