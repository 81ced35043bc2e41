package com.selledex.service;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TTDownloadProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri uri = Uri.parse("content://" + app.getPackageName() + ".TTFileProvider/download/game.apk");

    @Test
    public void callsThroughTheResolverReachThePluginProvider() throws Exception {
        File dir = new File(app.getCacheDir(), "download");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "game.apk"))) {
            out.write(new byte[]{1, 2, 3});
        }
        assertEquals("application/vnd.android.package-archive", app.getContentResolver().getType(uri));
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(3, cursor.getLong(1));
        }
        try (ParcelFileDescriptor fd = app.getContentResolver().openFileDescriptor(uri, "r");
             FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            assertEquals(3, in.available());
        }
    }

    @Test
    public void withoutThePluginEveryCallAnswersNothing() throws Exception {
        final ClassLoader withoutPlugin = new ClassLoader(app.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("com.bytedance.")) throw new ClassNotFoundException(name);
                return super.loadClass(name, resolve);
            }
        };
        Context context = new ContextWrapper(app) {
            @Override
            public ClassLoader getClassLoader() {
                return withoutPlugin;
            }
        };
        TTDownloadProvider provider = new TTDownloadProvider();
        provider.attachInfo(context, null);
        assertNull(provider.getType(uri));
        assertNull(provider.query(uri, null, null, null, null));
        assertNull(provider.openFile(uri, "r"));
        assertNull(provider.insert(uri, null));
        assertEquals(0, provider.delete(uri, null, null));
        assertEquals(0, provider.update(uri, null, null, null));
    }
}
