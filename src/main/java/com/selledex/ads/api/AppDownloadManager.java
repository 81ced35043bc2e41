package com.selledex.ads.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selledex.ads.IAdInfo;

import net.caltano.common.EventLogger;
import net.caltano.util.AppHelper;

public class AppDownloadManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "points.db";
	private static final String TAG = "UserPointsHelper";
	private static final int DB_VERSION = 1;
	private static AppDownloadManager mInstance;
	
	public AppDownloadManager(Context context, SQLiteDatabase.CursorFactory factory) {

		super(context, DB_NAME, factory, DB_VERSION, new DatabaseErrorHandler() {
			
			@Override
			public void onCorruption(SQLiteDatabase dbObj) {}
		});
	}
	
	/**
	 * Creates the shared instance on the first call only; the context passed on later calls is not
	 * used.
	 */
	public static AppDownloadManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AppDownloadManager(context, null);
		}
		
		return mInstance;
	}
	
	/**
	 * Returns true only when a row for this package exists; any query error also gives false.
	 */
	public boolean exist(String pkg) {
		boolean result = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.rawQuery("select pkg from t_apps where pkg=?", new String[] {pkg});
			if (cursor != null && cursor.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			EventLogger.logError(e);
		} finally {
			try {
				if (cursor != null) cursor.close();
			} catch (Exception e) {
				EventLogger.logError(e);
			}
		}
		
		return result;
	}
	
	public void onAdClick(Context context, IAdInfo ad) {
		// Records only app ads that are not ApiAdInfo, and at most one row per package, since pkg
		// is the primary key.
		if (!ad.isApp()) return;
		if (ad instanceof ApiAdInfo) return;
		if (exist(ad.getPackageName())) return;
		
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("pkg", ad.getPackageName());
			values.put("spot", ad.getSpotId());
			values.put("brand", ad.getSdkBrand());
			// Stored in seconds, so a show time of 1500000000000 ms becomes 1500000000, which
			// still fits in an int.
			values.put("show_time", (int)(ad.getShowTime() / 1000));
			boolean isInstalled = AppHelper.isLaunchable(context, new String[] {ad.getPackageName()});
			values.put("installed", isInstalled);
			
			// insert returns -1 on failure instead of throwing, so a failed write is silent.
			db.insert("t_apps", null, values);
			
		} catch (Exception e) {
		}
	}
	
	public void onInstall(Context context, IAdInfo ad) {
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			StringBuilder sb = new StringBuilder();
			// Schema for DB_VERSION 1; onUpgrade is empty, so raising the version leaves this
			// table as it is.
			sb.append("CREATE TABLE IF NOT EXISTS t_apps (");
			sb.append("pkg varchar(100) primary key, ");
			sb.append("spot varchar(20), ");
			sb.append("brand varchar(20), ");
			sb.append("show_time int, ");
			sb.append("installed bool");
			sb.append(")");
			
			db.execSQL(sb.toString());
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
