/*
 * Screen, keyboard and keyguard helpers that choose between public APIs and hidden system
 * interfaces by SDK level. Hidden calls go through Reflect, so their failures come back as null or
 * false rather than exceptions. dismissKeyguard keeps one KeyguardLock in a static field across
 * calls. PermissionState uses isKeyguardSecure for its keyguard state.
 */
package net.caltano.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.ServiceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.IWindowManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.internal.statusbar.IStatusBarService;
import com.android.internal.widget.LockPatternUtils;

public final class ScreenUtils {

    /**
     * 获取系统资源的尺寸
     */
    public static int getResourceDimension(final Context context, final String name) {
        Resources resources = context.getResources();
        // An unknown name yields id 0, and getDimensionPixelSize then throws
        // Resources.NotFoundException.
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 获取屏幕的真实显示信息
     */
    public static DisplayMetrics getRealDisplayMetrics(final Context context) {
        // From API 17 the real metrics include the area taken by system bars. Older versions fall
        // back to the app's metrics, which leave it out.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            return metrics;
        }
        return context.getResources().getDisplayMetrics();
    }

    public static void hideKeyboard(View v) {
        // Without a window token the view is not attached, so nothing is hidden.
        if ((v != null) && (v.getWindowToken() != null)) {
            InputMethodManager imm = (InputMethodManager) v.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     *  显示最近使用的程序
     */
    public static boolean openRecentApps(){
        boolean success = false;
        try{
            // Attempted only below Android N. success means the service was reached and the call
            // issued, since Reflect.invoke returns null instead of throwing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                IStatusBarService service = IStatusBarService.Stub.asInterface(ServiceManager.getService("statusbar"));
                Reflect.invoke(service, "toggleRecentApps");
                success = true;
            }
        }catch (Exception e){
        }
        return success;
    }

    /**
     * 获取屏幕的尺寸（以竖向为标准）
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = getRealDisplayMetrics(context);
        int[] sizes = new int[2];
        // Returns {short side, long side} in any orientation: a 1920x1080 landscape screen gives
        // {1080, 1920}. A square screen takes the else branch with the same result.
        if (metrics.heightPixels > metrics.widthPixels) {
            sizes[0] = metrics.widthPixels;
            sizes[1] = metrics.heightPixels;
        } else {
            sizes[0] = metrics.heightPixels;
            sizes[1] = metrics.widthPixels;
        }
        return sizes;
    }

    /**
     * 是否有虚拟键
     */
    public static boolean hasNavigationBar(Context c) {
        boolean hasNavigation = false;
        WindowManager mWindowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mWindowManager != null) {
            Display display = mWindowManager.getDefaultDisplay();
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);
            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;
            // Any gap between real and usable size counts: real 1080x1920 against usable 1080x1794
            // gives true. Below KitKat the result is false.
            hasNavigation = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        }
        return hasNavigation;
    }

    /**
     * Created on the first dismissKeyguard call and reused afterward, so it stays tied to the
     * first context's KeyguardManager.
     */
    private static KeyguardManager.KeyguardLock keyguardLock;

    /**
     * 关闭系统的锁屏
     */
    public static final void dismissKeyguard(Context context) {
        // 通过KeyguardManager内部的WindowManager服务解除锁屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // On API 18 to 25, the hidden IWindowManager in KeyguardManager's mWM field is asked
            // to dismiss. Whether or not that works, the KeyguardLock below is still disabled.
            try {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                IWindowManager wm = (IWindowManager) Reflect.getField(keyguardManager, "mWM");
                if (wm != null) Reflect.invoke(wm, "dismissKeyguard");
            } catch (Exception e) {
            }
        }
        if (keyguardLock == null) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock("my_lockscreen" + System.currentTimeMillis());
        }
        keyguardLock.disableKeyguard();
    }

    /**
     * 是否有锁屏
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard is showing, secure or not.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * 是否有密码锁屏
     */
    public static boolean isKeyguardSecure(Context context) {
        final LockPatternUtils lockUtils = new LockPatternUtils(context.getApplicationContext());
        boolean isLockedScreen = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            isLockedScreen = keyguardManager.isKeyguardSecure();
        } else {
            try {
                // A null result from Reflect fails to unbox, is caught, and leaves false.
                isLockedScreen = (Boolean) Reflect.invoke(lockUtils, "isSecure");
            } catch (Exception e) {
            }
        }
        return isLockedScreen;
    }

}
