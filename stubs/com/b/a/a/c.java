package com.b.a.a;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * Stand-in for the channel library's reader (outside code that can't be had): the channel info
 * is a JSON object in the APK's zip comment, e.g. {"channel":"123","uid":"9"}.
 */
public final class c {
    public static Map<String, String> a(File apk) {
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            if (comment == null) {
                return null;
            }
            JSONObject json = new JSONObject(comment);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, json.getString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
