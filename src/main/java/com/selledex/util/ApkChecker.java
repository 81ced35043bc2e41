package com.selledex.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Checks a downloaded APK before it is installed.
 */
public final class ApkChecker {
    /**
     * A readable zip that holds an AndroidManifest.xml.
     */
    public static boolean isValidApk(File file) {
        // Null, a missing path or a folder fails before any zip is opened.
        if (file == null || !file.isFile()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(file)) {
            // The manifest must sit at the root of the archive.
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getApkPackageName(Context context, String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        // Null when the archive can't be read as a package.
        return info == null ? null : info.packageName;
    }
}
