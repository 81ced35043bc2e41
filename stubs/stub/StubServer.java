package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the news, account and update server (a server that can't be had), on 127.0.0.1:
 * <ul>
 * <li>/news?type=…&minkey=&maxkey=&loadflag=: the gy feed of that type from the data it is given
 * (articles with an integer "key", any order), at most PAGE a reply: loadflag 0 gives the newest
 * ones above maxkey, 1 the ones below minkey, newest first;</li>
 * <li>/account/login: signs in the hid of a signed request (one with "sign"), sets the sid cookie;</li>
 * <li>/account/profile: with the sid cookie, echoes sex and birthday as a whole reply; without it,
 * an error with an action;</li>
 * <li>/update: the data's "update" object;</li>
 * <li>a path named in the data's "files" object: the bytes of the local file it names.</li>
 * </ul>
 */
public final class StubServer {
    static final int PAGE = 10;
    private final HttpServer server;
    private final JSONObject data;

    public StubServer(JSONObject data) throws Exception {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        q.putAll(parse(new String(readAll(ex.getRequestBody()), "UTF-8")));
        String path = ex.getRequestURI().getPath();
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        JSONObject reply = new JSONObject();
        JSONObject files = data.optJSONObject("files");
        if (files != null && files.has(path)) {
            byte[] file = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(files.optString(path)));
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        try {
            if (path.equals("/news")) {
                reply.put("response", news(q));
            } else if (path.equals("/update")) {
                reply = data.getJSONObject("update");
            } else if (path.equals("/account/login") && q.containsKey("sign")) {
                reply.put("error", 0).put("msg", "ok").put("info", new JSONObject()
                        .put("uid", "u" + q.get("hid")).put("username", q.get("username")));
                ex.getResponseHeaders().add("Set-Cookie", "sid=s" + q.get("hid") + "; Path=/");
            } else if (path.equals("/account/profile") && cookie != null && cookie.contains("sid=")) {
                reply.put("error", 0).put("msg", "ok").put("sex", Integer.parseInt(q.get("sex"))).put("birthday", q.get("birthday"));
            } else if (path.equals("/account/profile")) {
                reply.put("error", 401).put("msg", "sign in first").put("action", new JSONObject()
                        .put("title", "请登录").put("uri", "gylocker://action?target=user").put("button", "登录"));
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject news(Map<String, String> q) throws Exception {
        JSONArray all = data.optJSONObject("news") == null ? null : data.getJSONObject("news").optJSONArray(q.get("type"));
        int minKey = Integer.parseInt(q.get("minkey"));
        int maxKey = Integer.parseInt(q.get("maxkey"));
        boolean refresh = "0".equals(q.get("loadflag"));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            int key = all.getJSONObject(i).getInt("key");
            if (refresh ? key > maxKey : key < minKey) found.add(all.getJSONObject(i));
        }
        found.sort((a, b) -> b.optInt("key") - a.optInt("key"));
        JSONArray page = new JSONArray(found.subList(0, Math.min(PAGE, found.size())));
        JSONObject res = new JSONObject().put("news", page).put("minkey", minKey).put("maxkey", maxKey);
        if (page.length() > 0) {
            int newest = page.getJSONObject(0).getInt("key");
            int oldest = page.getJSONObject(page.length() - 1).getInt("key");
            if (refresh) {
                res.put("maxkey", newest);
                if (minKey == 0) res.put("minkey", oldest);
            } else {
                res.put("minkey", oldest);
            }
        }
        return res;
    }

    private static Map<String, String> parse(String query) throws java.io.UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
