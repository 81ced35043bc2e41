package net.caltano.settings;

import android.content.Context;

import com.oppo.cameracom.android.ctslocker.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

import net.caltano.common.EventLogger;

/**
 * The settings lists by category, read from the shipped res/raw/settings.json.
 */
public final class SettingsRepository {
    private static SettingsRepository instance;
    private JSONObject data;

    private SettingsRepository(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.settings)) {
            data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            EventLogger.logError(e);
            data = new JSONObject();
        }
    }

    public static synchronized SettingsRepository getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A new list of the category's items, or null for an unknown category.
     */
    public SettingsItemList getList(String category) {
        JSONArray array = category == null ? null : data.optJSONArray(category);
        if (array == null) {
            return null;
        }
        SettingsItemList items = new SettingsItemList(null);
        for (int k = 0; k < array.length(); k++) {
            JSONObject json = array.optJSONObject(k);
            SettingsItem item = new SettingsItem();
            item.id = json.optString("id");
            item.title = json.optString("title");
            item.type = json.optString("type", null);
            item.target = json.optString("target", null);
            item.checkKey = json.optString("checkKey", null);
            item.hideKey = json.optString("hideKey", null);
            items.addItem(item);
        }
        return items;
    }
}
