package net.caltano.check;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

import net.caltano.common.HashUtils;

/**
 * Signs request parameters: adds a timestamp and "sign", the hash of the sorted pairs and the
 * package name.
 */
public final class CRC {
    public static void sign(Context context, Map<String, String> params) {
        // Removed first so that an old sign never enters the hash.
        params.remove("sign");
        params.put("ts", Long.toString(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        // Pairs are sorted by key. For example, a=1, b=2 and ts=100 hash "a=1&b=2&ts=100&"
        // followed by the package name; ts is in seconds.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        params.put("sign", HashUtils.hash(sb.append(context.getPackageName()).toString()));
    }
}
