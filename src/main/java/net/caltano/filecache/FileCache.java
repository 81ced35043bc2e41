package net.caltano.filecache;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.caltano.common.EventLogger;
import net.caltano.news.MainApplication;

/**
 * JSON replies kept in the app's cache folder, read back when the server can't be reached.
 */
public final class FileCache {

    public static void writeJson(String dir, String name, JSONObject json) {
        File file = MainApplication.getCacheFile(dir, name);
        // The folder is created first. Write failures are only logged.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            EventLogger.log(e);
        }
    }

    /**
     * The stored object, or null when there is none or it can't be read.
     */
    public static JSONObject readJson(String dir, String name) {
        // Uses the same dir and name as writeJson.
        File file = MainApplication.getCacheFile(dir, name);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            // A file that is not a JSON object is logged and read as null.
            return new JSONObject(new String(data, "UTF-8"));
        } catch (Exception e) {
            EventLogger.log(e);
        }
        return null;
    }
}
