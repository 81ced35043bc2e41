package com.b.a.a;

import java.util.Map;

/**
 * Stand-in for the channel library's channel info (outside code that can't be had): the channel
 * and the other values.
 */
public final class b {
    public final String a;
    public final Map<String, String> b;

    public b(String channel, Map<String, String> extra) {
        this.a = channel;
        this.b = extra;
    }
}
