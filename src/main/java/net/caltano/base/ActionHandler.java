package net.caltano.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

import net.caltano.account.AccountStore;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.deeplink.DeepLinkHandler;
import net.caltano.news.NewsActivity;
import net.caltano.util.IntentUtils;

/**
 * The running main activity: carries out app links and the actions server replies ask for.
 */
public abstract class ActionHandler extends FragmentActivity implements AccountStore.ResultListener {
    /**
     * The most recently created main activity. It is set in onCreate and not cleared here.
     */
    protected static ActionHandler instance;
    private Dialog dialog;

    /**
     * Work handed to the main activity through BaseMainActivity.sendCallback.
     */
    public interface ActionCallback {
        void onAction(ActionHandler handler);
    }

    /**
     * The listener for replies whose caller gave none.
     */
    public static AccountStore.ResultListener getDefault() {
        // Null until a main activity has been created.
        return instance;
    }

    /**
     * Opens a link: app and web links go through the main activity, a bare package name starts
     * that app, anything else goes to the system.
     */
    public static boolean handle(Uri uri) {
        // Without a running main activity, nothing can be opened.
        if (instance == null || uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            // A bare string such as "com.example.app" is read as a package name. The result is
            // false when that app has no launcher entry.
            Intent launch = instance.getPackageManager().getLaunchIntentForPackage(uri.toString());
            return launch != null && IntentUtils.startActivityWithIntent(instance, launch);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The scheme match is exact. These schemes come back to this same activity class; other
        // schemes are resolved by the system.
        if ("gylocker".equals(scheme) || "http".equals(scheme) || "https".equals(scheme)) {
            intent.setClass(instance, instance.getClass());
        }
        return IntentUtils.startActivityWithIntent(instance, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    /**
     * Waits until the permission named by target is granted.
     */
    public abstract void waitForTarget(String target);

    /**
     * A reply's action is shown as a dialog whose button follows the action's uri.
     */
    @Override
    public void onResult(int error, JSONObject action) {
        // The error code is not looked at. Missing keys read as empty strings.
        if (action != null) {
            DialogInfo info = new DialogInfo(action.optString("title"), action.optString("uri"), action.optString("button"), false);
            info.setMessage(action.optString("msg"));
            showAutoCloseDialog(info);
        }
    }

    public void showAutoCloseDialog(final DialogInfo info) {
        // Dismissed first so that only one dialog is held at a time.
        dismissDialog();
        dialog = new AlertDialog.Builder(this)
                .setTitle(info.title)
                .setMessage(info.message)
                .setCancelable(info.cancelable)
                .setPositiveButton(info.button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        handle(Uri.parse(info.uri));
                    }
                })
                .show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing.
        dialog = null;
    }

    /**
     * gylocker://action?target=…: the news targets open the news activity on that page, security
     * the accessibility settings.
     */
    protected void handleActionUri(Uri uri) {
        String target = uri.getQueryParameter("target");
        // Any other target, or none, does nothing.
        if ("sign".equals(target) || "user".equals(target) || "points".equals(target) || "exchange".equals(target)) {
            openNews(uri);
        } else if ("security".equals(target)) {
            DeepLinkHandler.handleUri(this, Uri.parse("gylocker://system/permission?name=ACCESSIBILITY"));
        }
    }

    /**
     * The from argument is not used.
     */
    protected void handleWebUri(Uri uri, String from) {
        openNews(uri);
    }

    private void openNews(Uri uri) {
        IntentUtils.startActivityWithIntent(this, new Intent(Intent.ACTION_VIEW, uri, this, NewsActivity.class));
    }
}
