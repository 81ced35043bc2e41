/*
 * Serves as the base main activity: it routes incoming intents, prompts for missing permissions on
 * resume, and drives delayed work through one Handler. In handleIntent, gylocker URIs are sent by
 * host to the action handler or DeepLinkHandler, and http/https URIs go to handleWebUri.
 * handleMessage dispatches on the message code: 0 polls a pending permission, 1 probes the camera,
 * and 2 runs the update check scheduled 900 ms after onCreate. The static sendCallback and
 * showToast reach the inherited static instance, which onDestroy clears. Back presses go first to
 * the fragment in R.id.fragment.
 */
package net.caltano.base;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selledex.conf.Settings;
import com.selledex.oom.MemoryWatcher;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.deeplink.DeepLinkHandler;
import net.caltano.conf.update.AppUpdate;
import net.caltano.common.EventLogger;
import net.caltano.permission.RomCompat;
import net.caltano.security.RecentActivity;
import net.caltano.util.IntentUtils;
import net.caltano.util.PermissionState;
import net.caltano.util.WindowOverlay;

/**
 * 主框架
 */

public abstract class BaseMainActivity extends ActionHandler implements Handler.Callback {
    /**
     * Created in onCreate with this activity as its callback, so every message it delivers lands
     * in handleMessage and is switched on msg.what.
     */
    private Handler handler;
    private Settings settings;
    private Toast toast;
    public AppUpdate updater;

    @Override
    public void onBackPressed() {
        // Any exception here is logged and the back press is swallowed, including an empty
        // container or a fragment that is not a BaseFragment.
        try {
            BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (f.onBackPressed()) {
                return;
            }
            // On matching Oppo ROMs the activity is not finished. It plays the raw empty clip and
            // moves its task to the background instead.
            if (!RomCompat.isOppoRomAtLeast31()) {
                super.onBackPressed();
            } else {
                MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.empty);
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The player is referenced only by this listener, so it is released
                            // once the clip ends.
                            mp.release();
                        }
                    });
                    mediaPlayer.start();
                }
                moveTaskToBack(true);
            }
        } catch (Exception ex) {
            EventLogger.logError(ex);
        }
    }

    /**
     * Does nothing when no activity instance exists or the callback is null. Otherwise the
     * subclass's onCallback receives it.
     */
    public static void sendCallback(ActionHandler.ActionCallback callback) {
        if (instance != null && callback != null) {
            ((BaseMainActivity) instance).onCallback(callback);
        }
    }

    public abstract void onCallback(ActionHandler.ActionCallback value);

    public static void showToast(String msg) {
        if (instance != null) {
            BaseMainActivity activity = (BaseMainActivity) instance;
            // Any open dialog is dismissed first, and the toast field always points at the newest
            // toast.
            activity.dismissDialog();
            activity.toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            final String target = null;
            if (!TextUtils.isEmpty(target) && target.startsWith("i_")) {
                LinearLayout root = (LinearLayout) activity.toast.getView();
                int imgRes = activity.getResources().getIdentifier(target, "drawable", activity.getPackageName());
                if (imgRes != 0) {
                    TextView imageView = new TextView(activity.getApplicationContext());
                    imageView.setBackgroundResource(imgRes);
                    if (!TextUtils.isEmpty(msg)) {
                        imageView.setTextSize(12);
                        imageView.setGravity(Gravity.CENTER);
                        imageView.setText(msg);
                    }
                    root.removeAllViews();
                    root.setBackgroundColor(Color.TRANSPARENT);
                    root.addView(imageView, 0);
                    activity.toast.setGravity(Gravity.CENTER, 0, 0);
                }
            }
            activity.toast.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemoryWatcher.watch(this, "BaseMainActivity");
        handler = new Handler(this);
        settings = Settings.getInstance(this);
        updater = new AppUpdate(this);
        // Message code 2 makes handleMessage call updater.update() about 900 ms after creation.
        handler.sendEmptyMessageDelayed(2, 900);
        handleIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static instance so sendCallback and showToast become no-ops after destroy,
        // and drops the pending permission poll and update check.
        instance = null;
        // Removing every message also cancels a pending 900 ms update check and any permission
        // poll started by waitForTarget.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Set by handleIntent. onResume handles the launch intent only while this is still false.
     */
    private boolean intentHandled = false;

    private void handleIntent(Intent intent) {
        intentHandled = true;
        Uri uri = intent.getData();
        if (uri != null) {
            if ("gylocker".equals(uri.getScheme())) {
                // getHost() is null for a gylocker URI without a host; it goes to the default branch.
                switch (uri.getHost() == null ? "" : uri.getHost()) {
                    case "action":
                        handleActionUri(uri);
                        break;
                    case "inner":
                    case "settins":
                    case "account":
                        break;
                    default:
                        DeepLinkHandler.handleUri(this, uri);
                        break;
                }
                // Every gylocker URI is logged with its full string, whichever branch handled it.
                EventLogger.logEvent("deeplink_intent", uri.toString());
            } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                handleWebUri(uri, intent.getStringExtra("from"));
            }
        }
    }

    /**
     * Makes the auto-run prompt chain run at most once per activity instance, while the Vivo
     * overlay check repeats on every resume.
     */
    private boolean autoRunChecked = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the activity stops a permission poll started by waitForTarget.
        handler.removeMessages(0);
        // 弹窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { // >=4.3
            // While the Vivo overlay permission is missing, this dialog shows on every resume and
            // the auto-run chain below is not reached.
            if (RomCompat.isVivoNewOs() && !WindowOverlay.isAlertWindowAllowed(this)) {
                DialogInfo dialogInfo = new DialogInfo("开启悬浮窗权限", "gylocker://system/permission?name=FLOAT_WIN", "立即开启", false);
                dialogInfo.setMessage("显示锁屏需要悬浮窗权限");
                showAutoCloseDialog(dialogInfo);
            } else if (!autoRunChecked) {
                autoRunChecked = true;
                // 自启动权限
                boolean isChecked = ((Boolean) settings.get("auto_run")).booleanValue()
                        || ((Boolean) settings.get("has_set_auto_run")).booleanValue();
                // At most one branch fires. The first schedules the camera probe (code 1) after 1
                // s, and the others each show one permission dialog pointing at a gylocker URI.
                if (RomCompat.getAutoRunOrDefault(this, isChecked) && RomCompat.isRestrictedOnKitKat()) {
                    handler.sendEmptyMessageDelayed(1, 1000L);
                } else if (RomCompat.isRestrictedOnKitKat() && RomCompat.isAutoStartRestricted()) {
                    showPermissionDialog("开启开机启动", "为防止手机重启后没有密码，请打开开机启动权限",
                            "gylocker://system/permission?name=AUTO_RUN");
                } else if (!(Boolean) settings.get("has_set_auto_run") && RomCompat.isEmuiAtLeast5()) {
                    showPermissionDialog("开启辅助功能", "为保证锁屏安全，请开启动辅助功能",
                            "gylocker://action?target=security&start=true");
                } else if (RomCompat.needsBackgroundCheck() && !PermissionState.isNotificationListenerEnabled(this)) {
                    showPermissionDialog("开启消息通知", "在锁屏显示QQ、微信消息等需要消息通知权限",
                            "gylocker://system/permission?name=SHOW_NOTIFICATIONS");
                }
            }
        }

        // Overlays and the recent-activity tracker are reset on every resume. The hosted
        // fragment's onResume is then called directly.
        WindowOverlay.removeAll();
        RecentActivity.reset();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null && fragment.isAdded()) {
            fragment.onResume();
        }
        if (!intentHandled) {
            handleIntent(getIntent());
            settings.put("initAdSdk", null);
        }
    }

    @Override
    public final void waitForTarget(final String target) {
        pendingTarget = target;
        handler.sendEmptyMessageDelayed(0, 1000L);
    }

    private String pendingTarget;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                if (PermissionState.getPermissionOrDefault(this, pendingTarget, false)) {
                    IntentUtils.openUriInPackage(this, "gylocker://action?target=current", getPackageName());
                } else {
                    handler.sendEmptyMessageDelayed(0, 500L);
                }
                break;
            }
            case 1: {
                PermissionState.isCameraAvailable();
                break;
            }
            case 2: {
                updater.update();
                break;
            }
        }
        return false;
    }

    public final void showPermissionDialog(String title, String msg, String uri) {
        // Every permission prompt uses the same "设置" button label and routes to the given URI.
        DialogInfo dialogInfo = new DialogInfo(title, uri, "设置", false);
        dialogInfo.setMessage(msg);
        showAutoCloseDialog(dialogInfo);
    }
}
