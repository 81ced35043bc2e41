/*
 * Forwards every content-provider operation to a provider object that PluginLoader creates from a
 * class name, so this manifest-declared provider serves behaviour that lives in plugin code. Each
 * of query, insert, update, delete, getType and openFile first runs loadDelegate and then passes
 * its arguments through unchanged. When no delegate could be created, the call returns 0 or null
 * instead of throwing.
 */
package com.selledex.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.selledex.plugin.PluginLoader;

import java.io.FileNotFoundException;

/**
 * 穿山甲下载文件共享, 透传
 */
public class TTDownloadProvider extends ContentProvider {
    private ContentProvider delegate;

    /**
     * Builds a new delegate on every call and attaches it to this provider's context with no
     * ProviderInfo. Any Throwable is swallowed. If create throws, the field keeps its previous
     * value, which is null before the first success. If attachInfo throws, the new unattached
     * instance stays in the field.
     */
    private void loadDelegate() {
        try {
            delegate = (ContentProvider) PluginLoader.load(getContext(), false)
                    .create("com.bytedance.sdk.openadsdk.service.TTDownloadProvider");
            delegate.attachInfo(getContext(), null);
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean onCreate() {
        // Reports success without touching the plugin; loading waits for the first operation.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        loadDelegate();
        if(delegate != null)
            return delegate.delete(uri, selection, selectionArgs);
        // No rows count as affected when no delegate exists.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        loadDelegate();
        if(delegate != null)
            return delegate.getType(uri);
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        loadDelegate();
        if(delegate != null)
            return delegate.insert(uri, values);
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        loadDelegate();
        if(delegate != null)
            return delegate.query(uri, projection, selection, selectionArgs, sortOrder);
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        loadDelegate();
        if(delegate != null)
            return delegate.update(uri, values, selection, selectionArgs);
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        loadDelegate();
        if(delegate != null)
            return delegate.openFile(uri, mode);
        return null;
    }

}
