/*
 * Tests ObbActivity's check of the game's expansion file and the screen it shows for each outcome.
 * Each test starts with no file, no storage permission and a reset size and hash. It then writes a
 * file, grants permissions or feeds downloader callbacks, and reads the screen's text and button
 * or the activity that was started.
 */
package com.zalrivik.braveland.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ObbActivityTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private File obb;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ObbActivity.loadConfig(app);
        // This is the main expansion file for that version, at the path where the downloader
        // library saves it and where ObbActivity looks for it.
        obb = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, ObbActivity.s_obbVersion)));
        obb.delete();
        setConfig(0, "");
    }

    private static void setConfig(long size, String hash) {
        // These static fields are set by reflection; setUp resets them so that a size or hash
        // changed in one test does not affect the next.
        ReflectionHelpers.setStaticField(ObbActivity.class, "s_obbSize", size);
        ReflectionHelpers.setStaticField(ObbActivity.class, "s_obbHash", hash);
    }

    /** Writes a file of n bytes, byte i being i % 251, and gives them. */
    private byte[] writeObb(int n) throws IOException {
        byte[] data = new byte[n];
        for (int i = 0; i < n; i++) data[i] = (byte) (i % 251);
        obb.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write(data);
        }
        return data;
    }

    private static String md5(byte[] data) throws Exception {
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads the result to 32
        // hex digits, so a digest whose first byte is 0x0a prints as 0a... instead of losing its
        // leading zero.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static ObbActivity start() {
        // setup() runs create, start and resume, so the first screen is already shown when this
        // returns.
        return Robolectric.buildActivity(ObbActivity.class).setup().get();
    }

    private static void assertScreen(ObbActivity activity, String text, String button) {
        assertEquals(text, activity.m_text.getText().toString());
        assertEquals(button != null, activity.m_button.getVisibility() == View.VISIBLE);
        if (button != null) assertEquals(button, activity.m_button.getText().toString());
    }

    private static void assertLaunchedGame(ObbActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkGivesEachStatus() throws Exception {
        // The checks, traced in order: with no permission and no file the result asks for write
        // permission; with write granted it asks to download; once a 70000-byte file exists it
        // asks for read permission; with read also granted it is OK.
        assertEquals(ObbActivity.CHECK_WRITE_PERMISSION, ObbActivity.check(app));
        shadowOf(app).grantPermissions(WRITE);
        assertEquals(ObbActivity.CHECK_DOWNLOAD, ObbActivity.check(app));

        byte[] data = writeObb(70000);
        assertEquals(ObbActivity.CHECK_READ_PERMISSION, ObbActivity.check(app));
        shadowOf(app).grantPermissions(READ);
        assertEquals(ObbActivity.CHECK_OK, ObbActivity.check(app));

        // With a size of 70000, the hash covers the last 65558 bytes, indexes 4442 to 69999, and
        // matches; a size one byte short, or a hash of the whole file, each give CHECK_BROKEN.
        setConfig(70000, md5(Arrays.copyOfRange(data, 70000 - 65558, 70000)));
        assertEquals(ObbActivity.CHECK_OK, ObbActivity.check(app));
        setConfig(69999, "");
        assertEquals(ObbActivity.CHECK_BROKEN, ObbActivity.check(app));
        setConfig(70000, md5(data));
        assertEquals(ObbActivity.CHECK_BROKEN, ObbActivity.check(app));
    }

    @Test
    public void goodFileLaunchesGame() throws Exception {
        assertTrue(obb.getPath().endsWith("/Android/obb/com.zalrivik.braveland.v2/main.1.com.zalrivik.braveland.v2.obb"));
        writeObb(100);
        shadowOf(app).grantPermissions(READ);
        assertLaunchedGame(start());
    }

    @Test
    public void brokenFileIsDeletedAndCheckedAgain() throws Exception {
        writeObb(100);
        shadowOf(app).grantPermissions(READ);
        // The written file has 100 bytes against an expected 101, so the check reports it broken.
        setConfig(101, "");
        ObbActivity activity = start();
        assertScreen(activity, "Game resources are corrupted. Redownload is required.", "Download");

        // Download deletes the file, asks the media scanner to rescan its path, then checks again;
        // without write permission, that check lands on the write-permission screen.
        activity.m_button.performClick();
        assertFalse(obb.exists());
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(obb.getPath(), scan.getData().getPath());
        assertScreen(activity, "The game requires your permission\nto download and write its resources\nto your device storage.", "Continue");
    }

    @Test
    public void missingFileIsDownloadedAndLicenceRefused() {
        ObbDownloaderService service = Robolectric.setupService(ObbDownloaderService.class);
        // Binding the downloader service from the activity returns this service's binder, so the
        // screen talks to a real ObbDownloaderService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObbDownloaderService.class), service.onBind(null));
        shadowOf(app).grantPermissions(WRITE);
        ObbActivity activity = start();
        // Write permission with no file starts the download: the screen shows the downloader's
        // idle-state text and hides the button.
        assertScreen(activity, app.getString(Helpers.getDownloaderStringResourceIDFromState(IDownloaderClient.STATE_IDLE)), null);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());
        // Running the started service and idling the looper delivers its state change to the
        // screen, where the service's run ends in a failure state whose text says the app may not
        // have been purchased.
        service.onStartCommand(started, 0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertScreen(activity, "Download failed because you may not have purchased this app", null);
    }

    @Test
    public void completedDownloadContinues() throws Exception {
        ObbActivity activity = start();
        // A completed download shows Continue; the click runs the check again, and with the file
        // and read permission in place the game starts.
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertScreen(activity, "Download finished", "Continue");

        writeObb(100);
        shadowOf(app).grantPermissions(READ);
        activity.m_button.performClick();
        assertLaunchedGame(activity);
    }

    @Test
    public void downloadProgressIsShown() {
        ObbActivity activity = start();
        // Total 2 << 20 = 2097152 bytes and progress 1 << 20 = 1048576 bytes give 50%; 65000 ms
        // remaining shows as 01:05; 2.048 bytes per ms, which is 2048 bytes/s, shows as 2.00
        // KiB/s.
        activity.onDownloadProgress(new DownloadProgressInfo(2 << 20, 1 << 20, 65000, 2.048f));
        assertEquals("Downloading game resources...\n1.00 MB / 2.00 MB (50%)\nTime remaining: 01:05\nSpeed: 2.00 KiB/s",
                activity.m_text.getText().toString());
    }

    @Test
    public void readPermissionIsRequestedThenCheckedAgain() throws Exception {
        writeObb(100);
        ObbActivity activity = start();
        assertScreen(activity, "The game requires your permission \nto read its resources\nlocated in your device storage.", "Continue");

        activity.m_button.performClick();
        // The click requests read permission with request code 1011; the result is delivered after
        // granting, so the check that follows sees the permission and launches the game.
        assertEquals(1011, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(READ);
        activity.onRequestPermissionsResult(1011, new String[] { READ }, new int[] { 0 });
        assertLaunchedGame(activity);
    }

    @Test
    public void unwritableFolderAsksForWriteThenRestarts() throws IOException {
        assertScreen(start(), "The game requires your permission\nto download and write its resources\nto your device storage.", "Continue");

        shadowOf(app).grantPermissions(WRITE);
        // A plain file placed where the obb folder should be keeps that folder from being created,
        // which leads to the write-failure screen.
        File dir = obb.getParentFile();
        dir.getParentFile().mkdirs();
        // delete() only removes the folder if it is empty; the parent is created first so that
        // createNewFile can succeed.
        dir.delete();
        try {
            assertTrue(dir.createNewFile());
            assertScreen(start(), "Unable to write expansion data file. Please try again.", "Restart");
        } finally {
            dir.delete();
        }
    }
}
