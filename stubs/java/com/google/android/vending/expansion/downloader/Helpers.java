// Stand-in for the expansion downloader library (not served): file names, file status, progress
// strings and the client/service messengers for real; its service asks the licence server stand-in
// before any download, and that server always refuses.
package com.google.android.vending.expansion.downloader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Locale;

public class Helpers {
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The app's OBB folder: Android/obb/<package> in the shared storage. */
    static File getSaveFilePath(Context c) {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return new File(getSaveFilePath(c), fileName).getPath();
    }

    /** 0: there and readable; 1: missing; 2: there, but the app may not read it. */
    public static int getFileStatus(Context c, String fileName) {
        File file = new File(generateSaveFileName(c, fileName));
        if (!file.exists()) return 1;
        if (!granted(c, Manifest.permission.READ_EXTERNAL_STORAGE) || !file.canRead()) return 2;
        return 0;
    }

    public static boolean canWriteOBBFile(Context c) {
        File dir = getSaveFilePath(c);
        return granted(c, Manifest.permission.WRITE_EXTERNAL_STORAGE) && (dir.isDirectory() || dir.mkdirs());
    }

    private static boolean granted(Context c, String permission) {
        return ContextCompat.checkSelfPermission(c, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getDownloadProgressStringNotification(long overallProgress, long overallTotal) {
        return String.format(Locale.US, "%.2f MB / %.2f MB (%d%%)", overallProgress / 1048576f, overallTotal / 1048576f,
                overallTotal == 0 ? 0 : overallProgress * 100 / overallTotal);
    }

    public static String getTimeRemaining(long durationInMilliseconds) {
        return DateUtils.formatElapsedTime(durationInMilliseconds / 1000);
    }

    /** @param bytesPerMillisecond the speed; the text is in KiB/s */
    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_COMPLETED:
                return R.string.state_completed;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            default:
                return R.string.state_idle;
        }
    }
}
