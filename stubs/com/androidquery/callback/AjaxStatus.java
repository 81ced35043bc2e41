package com.androidquery.callback;

import org.apache.http.cookie.Cookie;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (see AQuery): the status code and the cookies a reply set.
 */
public class AjaxStatus {
    int code = -1;
    final List<Cookie> cookies = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public List<Cookie> getCookies() {
        return cookies;
    }
}
