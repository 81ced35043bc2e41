/*
 * Keeps the app's account and device state in a settings store backed by a content provider, and
 * talks to the server on the account's behalf. ajaxRequest signs the parameters and sends them
 * with the stored cookies; JsonCallback then saves any returned cookies and binds the JSON reply
 * back onto this object through the @JsonProperty setters, which persist each field. The base
 * store's get and put are the shared state behind every getter. The getters fill missing values
 * from ConfigHolder and persist them, and getDeviceInfo caches most of its map for the process
 * lifetime.
 */
package net.caltano.account;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.b.a.a.g;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.caltano.account.points.PointsInfo;
import net.caltano.account.points.PointsTask;
import net.caltano.base.ActionHandler;
import net.caltano.check.CRC;
import net.caltano.common.ConfigHolder;
import net.caltano.common.EventLogger;
import net.caltano.common.GeoHelper;
import net.caltano.json.JsonParser;
import com.selledex.text.json.JsonProperty;
import net.caltano.util.Reflect;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountStore extends net.caltano.conf.SettingStore {
	public static interface ResultListener {
		public void onResult(int error, JSONObject action);
	}
	/**
	 * Wraps a ResultListener so that every reply first updates this store before the listener
	 * hears about it.
	 */
	private final class JsonCallback extends AjaxCallback {
		private ResultListener listener;

		/**
		 * A null listener is replaced by ActionHandler's default, so callback always has someone
		 * to notify.
		 */
		private JsonCallback(ResultListener listener) {
			if(listener != null) {
				this.listener = listener;
			}else {
				this.listener = ActionHandler.getDefault();
			}
		}

		@Override
		public void callback(String url, Object jsonobj, AjaxStatus status) {
			JSONObject json = (JSONObject) jsonobj;
			List<Cookie> cookies = status.getCookies();
			// Cookies are saved before the body is examined, so they are kept even when the body
			// is null or malformed.
			setCookies(cookies);
			JSONObject infoJson = null,action = null;
			int error = -1;
			if(json != null){
				try {
					error = json.getInt("error");
					// If "msg" is missing, the thrown JSONException skips reading "action" and
					// "info", and error keeps whatever was already read.
					json.getString("msg");
					if(json.has("action")){
						action = json.getJSONObject("action");
					}
					if(json.has("info")){
						infoJson = json.getJSONObject("info");
						// A positive error alongside an "info" block drops the pending token.
						if(error > 0){
							pendingToken = null;
						}
					}
				} catch (JSONException e) {
					// malformed response: whatever was read so far is used
				}

				JsonParser binder = new JsonParser();
				// An "info" block marks the user signed in and only that block is bound; otherwise
				// the whole reply is bound, so top-level keys such as "uid" still reach the
				// setters.
				if(infoJson != null) {
					setHasSignedIn(true);
					binder.parse(infoJson, AccountStore.this);
				}else{
					binder.parse(json, AccountStore.this);
				}
			}

			if(listener != null){
				// error stays -1 when the body was null or carried no "error" field.
				listener.onResult(error, action);
			}
		}
	}
	private static final Pattern placeholderPattern = Pattern
			.compile("\\$(.*?)\\$");

	private static AccountStore instance;
	private PointsInfo points = new PointsInfo();

	/**
	 * Cleared by JsonCallback when a reply has both a positive error and an "info" block.
	 */
	private String pendingToken;
	private HashMap<String, String> deviceInfoCache;
	/**
	 * Request timeout in milliseconds, 60 seconds until setPointsTask copies a value from the
	 * server.
	 */
	public int timeout = 60 * 1000;
	public PointsTask pointsTask;
	private ArrayList<Object> pointsListeners = new ArrayList<>();
	public long timestamp;

	private AccountStore(Context ctx) {
		super(ctx, Uri.parse("content://"
				+ ctx.getString(R.string.account_provider)));
		ConfigHolder.set("uuid", getUuid());
	}

	// joins at most the first 10 ids
	private static String joinIds(ArrayList<String> newsIds) {
		int max = newsIds.size() >= 10 ? 10 : newsIds.size();
		String ret = newsIds.get(0);
		for (int i = 1; i < max; i++) {
			ret += "," + newsIds.get(i);
		}
		return ret;
	}

	/**
	 * Lazy singleton; only the Context of the first call is used to build the store.
	 */
	public final static synchronized AccountStore getInstance(Context ctx) {
		if (instance == null)
			instance = new AccountStore(ctx);
		return instance;
	}

	/**
	 * Looks up "key.defVal" first, then plain "key". For "a|b|c" with app_start 4, the index is 4
	 * % 3 = 1, giving "b".
	 */
	private String getIdWithDefaultKey(String key, String defVal) {
		String ret = (String) get(key + "." + defVal);
		if (ret == null) {
			ret = (String) get(key);
		}
		// several ids separated by '|' rotate with the app start count
		if (ret != null && ret.contains("|")) {
			String[] arr = ret.split("\\|");
			ret = arr[(Integer) get("app_start") % arr.length];
		}
		return ret;
	}

	private static ArrayList<String> splitIds(String ids) {
		ArrayList<String> ret = new ArrayList<String>();
		if (!TextUtils.isEmpty(ids)) {
			Collections.addAll(ret, ids.split(","));
		}
		return ret;
	}

	/**
	 * Each stored entry is split at its first '=', so "a=b=c" becomes name "a" and value "b=c".
	 */
	private Map<String, String> getCookieMap() {
		Map<String, String> me = new HashMap<String, String>();
		String[] arr = (String[]) get("cookies");
		if (arr != null && arr.length > 0) {
			for (String s : arr) {
				int idx = s.indexOf('=');
				me.put(s.substring(0, idx), s.substring(idx + 1));
			}
		}
		return me;
	}

	/**
	 * Falls back to ConfigHolder.hid and persists it, so later calls return the same value even if
	 * hid changes.
	 */
	private String getImei() {
		String ret = (String) get("imei");
		if (TextUtils.isEmpty(ret)) {
			ret = ConfigHolder.hid;
			super.put("imei", ret);
		}
		return ret;
	}

	public String getUuid() {
		return (String) get("uuid");
	}

	public String getSid(String pos, String lacNCid) {
		return getIdWithDefaultKey(pos + "_sid", lacNCid);
	}

	public void setUpdateVersion(int versionCode) {
		super.put("update_version", versionCode);
	}

	public void setAccessToken(String token, long expire) {
		super.put("access_token", token);
		super.put("access_token.expire", expire);
	}

	@Override
	public void put(String key, Object value) {
		super.put(key, value);
	}

	public void ajaxRequest(String api, Map<String, String> params,
			ResultListener listener) {
		// Parameters are signed before the request is built, so anything added to params after
		// this line is not covered by the signature.
		CRC.sign(context, params);

		JsonCallback cb = new JsonCallback(listener);
		// These AjaxCallback settings are static and so apply to every request in the process, not
		// just this one.
		AjaxCallback.setAgent(ConfigHolder.getAgent());
		AjaxCallback.setReuseHttpClient(true);
		cb.cookies(getCookieMap());
		AjaxCallback.setGZip(true);
		cb.redirect(false);

		new AQuery(context).ajax(api, params, JSONObject.class, cb);
	}

	/**
	 * Merges the new cookies into the stored ones by name, with new values overwriting old. The
	 * result is saved as an unordered array of "name=value" strings.
	 */
	public void setCookies(List<?> obj) {
		if (obj != null && !obj.isEmpty()) {
			Map<String, String> cookies = getCookieMap();
			if (obj != null && !obj.isEmpty()) {
				for (int i = 0; i < obj.size(); i++) {
					Object dat = obj.get(i);
					// Name and value are read by reflection, so any object with getName and
					// getValue methods is accepted.
					String key = (String) Reflect.invoke(dat, "getName", new Object[0]);
					String val = (String) Reflect.invoke(dat, "getValue", new Object[0]);
					cookies.put(key, val);
				}
			}
			Set<String> cookieStr = new HashSet<>();
			for (String key : cookies.keySet()) {
				cookieStr.add(key + "=" + cookies.get(key));
			}

			super.put("cookies", cookieStr.toArray(new String[0]));
		}
	}

	/**
	 * Derived only while nothing is stored. A null result is replaced by an empty string and
	 * persisted, so the derivation runs at most once.
	 */
	public String getInviteUid() {
		String inviteUid = (String) get("invite_uid");
		if (inviteUid == null) {
			String apk = g.a(context);
			com.b.a.a.b cm = null;
			if (!TextUtils.isEmpty(apk)) {
				Map<String, String> ret = com.b.a.a.c.a(new File(apk));
				if (ret != null) {
					String channel = ret.get("channel");
					ret.remove("channel");
					cm = new com.b.a.a.b(channel, ret);
				}
			}
			inviteUid = cm == null ? null : cm.a;
			super.put("invite_uid", inviteUid);
		}
		if (inviteUid == null) {
			inviteUid = "";
			super.put("invite_uid", inviteUid);
		}
		return inviteUid;
	}

	public String getAid(String pos, String lacNCid) {
		return getIdWithDefaultKey(pos + "_aid", lacNCid);
	}

	/**
	 * New ids go to the front and joinIds keeps ten, so adding to a full list of ten drops the
	 * oldest. A duplicate returns false and leaves storage unchanged.
	 */
	public boolean addMsgId(String msgId) {
		ArrayList<String> list = splitIds(getMsgIds());
		boolean added = !list.contains(msgId);
		if (added) {
			list.add(0, msgId);
			super.put("msg_ids", joinIds(list));
		}
		return added;
	}

	public String getUid() {
		String uid = (String) get("uid");
		ConfigHolder.uid = uid;
		return uid;
	}

	public boolean addNewsId(String newsId) {
		ArrayList<String> list = splitIds(getNewsIds());
		boolean added = !list.contains(newsId);
		if (added) {
			list.add(0, newsId);
			super.put("news_ids", joinIds(list));
		}
		return added;
	}

	/**
	 * A stored value that is not a Boolean makes the cast throw, which is logged. Missing or
	 * failed reads fall back to whether a uid exists.
	 */
	public boolean isSignedIn() {
		Boolean signedIn = null;
		try {
			signedIn = (Boolean) get("signed_in");
		} catch (Exception e) {
			String msg = "hasSignedInError:" + getUid();
			com.d.a.b.a(EventLogger.TAG, msg);
		}
		if (signedIn == null) {
			signedIn = getUid() != null;
		}
		return signedIn;
	}

	public String[] getAdSpots(String pos) {
		String spots = getAdSpot(pos);
		return spots.split(",");
	}

	public int getUpdateVersion() {
		return (Integer) get("update_version");
	}

	/**
	 * An empty position-specific spot falls back to "ad_spot", then rotates on app_start in the
	 * same way as getIdWithDefaultKey.
	 */
	public String getAdSpot(String pos) {
		String ret = (String) get("ad_spot" + "." + pos);
		if (TextUtils.isEmpty(ret)) {
			ret = (String) get("ad_spot");
		}
		if (ret != null && ret.contains("|")) {
			String[] arr = ret.split("\\|");
			ret = arr[(Integer) get("app_start") % arr.length];
		}
		return ret;
	}

	public String getMsgIds() {
		return (String) get("msg_ids");
	}

	public void setIp(String ip) {
		super.put("ip", ip);
	}

	public String getNewsIds() {
		return (String) get("news_ids");
	}

	/**
	 * Adds uid only when it is non-empty. A failure is logged, and the base parameters are still
	 * returned.
	 */
	public Map<String, String> getParams() {
		Map<String, String> me = getBaseParams();
		try {
			String uid = getUid();
			if (!TextUtils.isEmpty(uid)) {
				me.put("uid", uid);
			}
		} catch (Exception e) {
			EventLogger.log(e);
		}
		return me;
	}

	public HashMap<String, String> getBaseParams() {
		HashMap<String, String> me = new HashMap<String, String>();
		me.put("app_ver", Integer.toString(ConfigHolder.appVer));
		String imei = getImei();
		me.put("hid", imei);
		// "_hid" is sent only when the current hid differs from the one persisted by getImei.
		if(ConfigHolder.hid != null && !ConfigHolder.hid.equals(imei)) me.put("_hid", ConfigHolder.hid);

		me.put("geo", GeoHelper.getGeo(context));
		me.put("net", ConfigHolder.getNetType(context));
		me.put("haswx", "" + ConfigHolder.hasWeixin(context));
		me.put("pkg","news");
		me.put("channel", ConfigHolder.channel);
		return me;
	}

	/**
	 * Everything except "geo" and "net" is computed on the first call only. The same map instance
	 * is returned each time, so changes made by callers persist in the cache.
	 */
	public HashMap<String, String> getDeviceInfo() {
		if (deviceInfoCache == null) {
			deviceInfoCache = new HashMap<String, String>();
			deviceInfoCache.put("uid", getUid());
			deviceInfoCache.put("app_ver",
					Integer.toString(ConfigHolder.appVer));

			deviceInfoCache.put("channel", ConfigHolder.channel);

			String android_id = (String) get("android_id");
			// android_id and the "_mac" value are persisted on first read and reused afterwards,
			// while "mac" holds the live reading taken when the cache is built.
			if (TextUtils.isEmpty(android_id)) {
				android_id = ConfigHolder.getAndroidId(context);
				super.put("android_id", android_id);
			}
			deviceInfoCache.put("android_id", android_id);
			deviceInfoCache.put("did", ConfigHolder.getDid());
			deviceInfoCache.put("imei", getImei());
			deviceInfoCache.put("sim", ConfigHolder.getSim());
			deviceInfoCache.put("ppi", ConfigHolder.getPpi(context) + "");
			deviceInfoCache.put("phone", ConfigHolder.phone);
			deviceInfoCache.put("language", ConfigHolder.getLanguage());
			deviceInfoCache.put("mac", ConfigHolder.getMacAddress());

			String macadr = (String) get("mac");
			if (TextUtils.isEmpty(macadr)) {
				macadr = ConfigHolder.getMacAddress();
				super.put("mac", macadr);
			}
			deviceInfoCache.put("_mac", macadr);

			deviceInfoCache.put("screen", ConfigHolder.getScreen(context));
			deviceInfoCache.put("ua", ConfigHolder.getUserAgent(context));

			deviceInfoCache.put("brand", Build.BRAND);
			deviceInfoCache.put("model", Build.MODEL);
			deviceInfoCache.put("board", Build.BOARD);
			deviceInfoCache.put("hw", Build.HARDWARE);
			deviceInfoCache.put("device", Build.DEVICE);
			deviceInfoCache.put("display", Build.DISPLAY);
			deviceInfoCache.put("os_ver", "" + Build.VERSION.SDK_INT);
			deviceInfoCache.put("os", Build.VERSION.RELEASE);

			// total memory (available memory before API 16)
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			deviceInfoCache.put(
					"rom",
					""
							+ (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? memoryInfo.totalMem
									: memoryInfo.availMem));
			// size of the data partition
			StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
			long blockSize = statFs.getBlockSize();
			deviceInfoCache.put("ram", "" + statFs.getBlockCount() * blockSize);
		}
		deviceInfoCache.put("geo", GeoHelper.getGeo(context));
		deviceInfoCache.put("net", ConfigHolder.getNetType(context));
		return deviceInfoCache;
	}

	/**
	 * The expiry is compared in milliseconds against the current time. An expired token is
	 * overwritten with an empty string, so later calls return null at the first check without
	 * reading the expiry.
	 */
	public final String getAccessToken() {
		String ret = (String) get("access_token");
		if (TextUtils.isEmpty(ret)) {
			return null;
		}
		if ((Long) get("access_token" + ".expire") < System
						.currentTimeMillis()) {
			super.put("access_token", "");
			ret = null;
		}
		return ret;
	}

	@JsonProperty("birthday")
	public void setBirthday(String birthday) {
		super.put("birthday", birthday);
	}

	@JsonProperty("has_signed_in")
	public void setHasSignedIn(boolean hasSignedIn) {
		// Stored under "signed_in", the key that isSignedIn reads.
		super.put("signed_in", hasSignedIn);
	}

	@JsonProperty("points")
	public void setPoints(PointsInfo value) {
		points = value;
		for(int i=0; i<pointsListeners.size(); i++){
			pointsListeners.get(i);
		}
	}
	@JsonProperty("points_task")
	public void setPointsTask(PointsTask pointsTask) {
		this.pointsTask = pointsTask;
		// The request timeout comes from the points task, so binding a task changes the timeout
		// used from then on.
		this.timeout = pointsTask.timeout;
	}

	@JsonProperty("sex")
	public void setSex(int sex) {
		super.put("sex", sex);
	}

	@JsonProperty("phone")
	public void setSignedPhoneNumber(String phone) {
		// The literal string "null" in any case, such as "NULL", is ignored and the stored phone
		// is kept.
		if (!"null".equalsIgnoreCase(phone))
			super.put("phone", phone);
	}

	@JsonProperty("uid")
	public void setUserId(String uid) {
		// Mirrors the uid into ConfigHolder, as getUid does, and sets the "has_skip" flag
		// alongside it.
		ConfigHolder.uid = uid;
		super.put("uid", uid);
		super.put("has_skip", true);
	}

	@JsonProperty("username")
	public void setUsername(String username) {
		super.put("username", username);
	}
}
