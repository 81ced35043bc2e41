package net.caltano.conf.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import net.caltano.base.ActionHandler;
import net.caltano.util.IntentUtils;

/**
 * gylocker://system/permission?name=…: opens the settings screen of that permission and waits
 * until it is granted.
 */
public final class DeepLinkHandler {

    public static boolean handleUri(final Context context, Uri uri) {
        // Host and path must match exactly; "/permission/" is refused.
        if (!"system".equals(uri.getHost()) || !"/permission".equals(uri.getPath())) {
            return false;
        }
        final String name = uri.getQueryParameter("name");
        // Without a name there is no screen to open.
        if (name == null) {
            return false;
        }
        Uri pkg = Uri.parse("package:" + context.getPackageName());
        Intent intent;
        // Names match case-sensitively. Unknown names open this app's details page.
        switch (name) {
            case "FLOAT_WIN":
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg);
                break;
            case "ACCESSIBILITY":
                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                break;
            case "SHOW_NOTIFICATIONS":
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                break;
            case "disable_keyguard":
                intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                break;
            default:
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg);
                break;
        }
        boolean opened = IntentUtils.startActivityWithIntent(context, intent);
        // The wait starts only when the screen opened and the context is an ActionHandler.
        if (opened && context instanceof ActionHandler) {
            // Posted, so that the wait starts after the resume that follows this link; that resume
            // would cancel it otherwise.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((ActionHandler) context).waitForTarget(name);
                }
            });
        }
        return opened;
    }
}
