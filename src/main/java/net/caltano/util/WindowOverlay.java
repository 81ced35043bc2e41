package net.caltano.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import net.caltano.common.EventLogger;

/**
 * Full-screen views shown over other apps through the window manager.
 */
public final class WindowOverlay {
    private static final List<View> shown = new ArrayList<>();

    public static boolean isAlertWindowAllowed(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void show(Context context, View view) {
        if (shown.contains(view)) {
            return;
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.OPAQUE);
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, lp);
            shown.add(view);
        } catch (Exception e) {
            EventLogger.logError(e);
        }
    }

    public static void remove(View view) {
        if (shown.remove(view)) {
            try {
                ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(view);
            } catch (Exception e) {
                EventLogger.logError(e);
            }
        }
    }

    public static void removeAll() {
        for (View view : new ArrayList<>(shown)) {
            remove(view);
        }
    }
}
