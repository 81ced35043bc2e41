package net.caltano.news;

import android.app.Application;
import android.content.Intent;

import java.io.File;

import net.caltano.account.AccountStore;
import net.caltano.common.ConfigHolder;
import net.caltano.locker.LockService;

public class MainApplication extends Application {
    private static MainApplication instance;

    public static File getCacheFile(String dir, String name) {
        return new File(new File(instance.getCacheDir(), dir), name);
    }

    /**
     * Fills the device facts, counts the start and starts the lock screen service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ConfigHolder.init(this);
        AccountStore store = AccountStore.getInstance(this);
        Integer starts = (Integer) store.get("app_start");
        store.put("app_start", starts == null ? 1 : starts + 1);
        startService(new Intent(this, LockService.class));
    }
}
