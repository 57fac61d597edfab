/*
 * Checks the expansion (OBB) data file before the Unity player activity starts. onCreate builds a
 * full-screen view with one text and one button, then loads config and runs doCheck on the UI
 * thread. check turns the file status and an integrity check into a CHECK_* code. doCheck maps
 * that code to launching the game, asking for a permission, deleting the file for a new download,
 * or starting the downloader service. The downloader callbacks update the text, and on completion
 * they offer a button that runs doCheck again. The static config is loaded once per process and is
 * also read by Extras for licensing.
 */
package com.zalrivik.braveland.platform;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.licensingservicehelper.LicensingServiceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ObbActivity extends Activity implements IDownloaderClient {
    /**
     * Results of check. Only CHECK_OK makes doCheck launch the game at once; the other codes show
     * a message or a button.
     */
    public static final int CHECK_OK              = 0;
    public static final int CHECK_READ_PERMISSION = 1;
    public static final int CHECK_WRITE_PERMISSION= 2;
    public static final int CHECK_DOWNLOAD        = 3;
    public static final int CHECK_BROKEN          = 4;
    
    /**
     * Request codes for the permission dialogs; onRequestPermissionsResult runs doCheck again for
     * either one.
     */
    private static final int RC_REQUEST_READ  = 1011;
    private static final int RC_REQUEST_WRITE = 1012;

    /**
     * Created only on the download path; it is connected in onResume and disconnected in onStop.
     */
    IStub                     m_downloaderStub;
    IDownloaderService        m_downloaderService;
    TextView                  m_text;
    Button                    m_button;
    
    LicensingServiceHelper	  m_licensingHelper;
    
	/**
	 * The app's versionCode, used as the version in the expansion file name; it is 0 if the lookup
	 * fails.
	 */
	public static int s_obbVersion;
    /**
     * The expected file size; a value of 0 or less, which includes a missing config field, skips
     * the size check.
     */
    private static long s_obbSize;
    /**
     * The expected lowercase hex MD5 of the file's tail; null or empty skips the hash check.
     */
    private static String s_obbHash;
    
    public static String s_googlePublicKey;
    public static byte[] s_googleSalt;

    /**
     * Stops loadConfig from running again. It is set even when no config class exists, so a
     * missing class is never looked up again.
     */
    private static boolean s_configLoaded = false;

    /**
     * Shows a message with an action button; clear undoes this by hiding the button and dropping
     * its listener.
     */
    private void button(String message, String text, android.view.View.OnClickListener listener) {
        m_text.setText(message);
        m_button.setText(text);
        m_button.setOnClickListener(listener);
        m_button.setVisibility(View.VISIBLE);
    }
    
    /**
     * The config is loaded first because the file name depends on s_obbVersion. A helper status of
     * 2 gives CHECK_READ_PERMISSION. A status of 1 gives CHECK_WRITE_PERMISSION when the OBB can't
     * be written, otherwise CHECK_DOWNLOAD. Any other status falls through to verifying the file
     * itself.
     */
    public static int check(Context context) {
        loadConfig(context);

        String filename = Helpers.getExpansionAPKFileName(context, true, s_obbVersion);
        int fileStatus = Helpers.getFileStatus(context, filename);

        // file status codes reported by the downloader helpers
        if (fileStatus == 2) {
            return CHECK_READ_PERMISSION;
        }
        if (fileStatus == 1) {
            if (! Helpers.canWriteOBBFile(context))
                return CHECK_WRITE_PERMISSION;
            return CHECK_DOWNLOAD;
        }

        try {
            File obb = new File(Helpers.generateSaveFileName(context, filename));
            // A missing file maps to CHECK_DOWNLOAD, a SecurityException to CHECK_READ_PERMISSION,
            // and a size or hash mismatch to CHECK_BROKEN.
            if (!verifyObb(obb)) return CHECK_BROKEN;
        } catch (FileNotFoundException e) {
            return CHECK_DOWNLOAD;
        } catch (SecurityException e) {
            return CHECK_READ_PERMISSION;
        }
        return CHECK_OK;
    }
    
    private void clear() {
        m_text.setText("");
        m_button.setOnClickListener(null);
        m_button.setVisibility(View.GONE);
    }
    
    private void doCheck() {
        // Clears first so that a button and listener from an earlier state can't stay on screen.
        clear();

        int status = check(this);

        if (status == CHECK_OK) {
            launchGame();
            return;
        }
        
        if (status == CHECK_READ_PERMISSION) {
            // Below API 23 there are no runtime permissions to ask for, so only a message is
            // shown, with no button.
            if (Build.VERSION.SDK_INT < 23) {
                m_text.setText("Unable to read expansion data file.");
                return;
            }
            
            // If the permission is already granted, the button calls launchGame directly;
            // otherwise it opens the system permission request.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                button("Unable to read expansion data file. Please try again.", "Restart", view -> launchGame());
            else
                button("The game requires your permission \nto read its resources\nlocated in your device storage.", "Continue", view ->
              ObbPermissionRequester.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, RC_REQUEST_READ));
            
            return;
        }
        
        if (status == CHECK_WRITE_PERMISSION) {
            
            if (Build.VERSION.SDK_INT < 23) {
                m_text.setText("Unable to read expansion data file.");
                return;
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                button("Unable to write expansion data file. Please try again.", "Restart", view -> launchGame());
            else
                button("The game requires your permission\nto download and write its resources\nto your device storage.", "Continue", view ->
                ObbPermissionRequester.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, RC_REQUEST_WRITE));

            return;
        }
        
        if (status == CHECK_BROKEN) {
            // Deletes the file, broadcasts a media scan for it so the storage index sees the
            // change, then runs doCheck again so the new file state decides the next step.
            button("Game resources are corrupted. Redownload is required.", "Download", view -> {
                String filename = Helpers.getExpansionAPKFileName(ObbActivity.this, true, s_obbVersion);
                File obb = new File(Helpers.generateSaveFileName(ObbActivity.this, filename));
                
                if (obb.delete()) {
                    Intent volumeIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    volumeIntent.setData(Uri.fromFile(obb));
                    ObbActivity.this.sendBroadcast(volumeIntent);
                }
                
                doCheck();
            });
        }

        if (status == CHECK_DOWNLOAD) {
            try {
            
                // The pending intent reopens this activity (NEW_TASK and CLEAR_TOP) from the
                // downloader's notification and is marked immutable. If the service reports that
                // no download is needed, the game launches.
                Intent intent = new Intent(this, ObbActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                int result = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, activity, ObbDownloaderService.class);
                
                if (result == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    launchGame();
                    return;
                }

            } catch (Exception e) {
                // After this message, execution still continues to create and connect the stub
                // below.
                clear();
                m_text.setText("Unable download expansion data");
            }
            
            // Any earlier stub is disconnected before it is replaced, so two stubs are never
            // connected at once.
            if (m_downloaderStub != null) {
                m_downloaderStub.disconnect(this);
            }
            
            // let's consider ourselves bound to the service
            m_downloaderStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloaderService.class);
            m_downloaderStub.connect(this);
        }
    }

    private void doCheckLicense() {
        // Loads the config and posts doCheck to the UI thread; no license call is made here.
        clear();
        loadConfig(this);
        runOnUiThread(() -> doCheck());
    }
    
    private boolean launchGame() {
        try {
            // The Unity activity is resolved by name, and this activity finishes so Back doesn't
            // return to it. On failure a message is shown and false is returned.
            startActivity(new Intent(this, Class.forName("com.unity3d.player.UnityPlayerActivity")));
            finish();
            return true;
        } catch (Exception e) {
            clear();
            m_text.setText("Unable to launch game");
        }
        return false;
    }
    
    public static void loadConfig(Context context)
    {
        if (s_configLoaded) return;
        
        try {
            Context appContext = context.getApplicationContext();
            s_obbVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            s_obbVersion = 0;
        }
        
        Class<?> obbConfigClass = null;
        String appName = context.getApplicationContext().getPackageName();
        
        try {
            // The config class is looked up by reflection under the app's package name. Each field
            // is read separately, so a missing field keeps its previous value.
            obbConfigClass = Class.forName(appName + ".GooglePlayObbConfig");
        } catch (ClassNotFoundException e) { }
        
        if (null != obbConfigClass) {
            try { s_obbSize = obbConfigClass.getField("OBB_SIZE").getLong(null); } catch (NoSuchFieldException | IllegalAccessException e) {}
            try { s_obbHash = (String) obbConfigClass.getField("OBB_HASH").get(null);   } catch (NoSuchFieldException | IllegalAccessException e) {}
            try { s_googlePublicKey = (String) obbConfigClass.getField("BASE64_PUBLIC_KEY").get(null); } catch (NoSuchFieldException | IllegalAccessException e) {}
            try { s_googleSalt = (byte[]) obbConfigClass.getField("SALT").get(null); } catch (NoSuchFieldException | IllegalAccessException e) {}
        }
        s_configLoaded = true;
    }

    /**
     * Checks the size first, then hashes at most the last 65558 bytes. For a 100000-byte file it
     * skips 34442 bytes and hashes the rest; for a 1000-byte file it skips 0 and hashes the whole
     * file.
     */
    private static boolean verifyObb(File file) throws FileNotFoundException {
        if (s_obbSize > 0) {
            if (file.length() != s_obbSize) return false;
        }

        if (!TextUtils.isEmpty(s_obbHash)) {
            final int BUFFSIZE = 1024;
            byte[] buff = null;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                FileInputStream input = new FileInputStream(file);

                // only the tail of the file is hashed
                long end = file.length();
                input.skip(end - Math.min(end, 65558));

                int len = 0;
                byte[] chunk = new byte[BUFFSIZE];
                // The first pass hashes 0 bytes. Each later pass hashes the chunk read on the
                // previous pass, and a read of -1 ends the loop without another update.
                while (len != -1) {
                    digest.update(chunk, 0, len);
                    len = input.read(chunk);
                }
                buff = digest.digest();
                input.close();
            } catch (NoSuchAlgorithmException e) {
            } catch (FileNotFoundException e) {
                // A missing file is rethrown so that check can map it to CHECK_DOWNLOAD. The other
                // exceptions leave buff null, and then the hash comparison is skipped.
                throw e;
            } catch (IOException e) {
            }

            if (null != buff) {
                StringBuilder sb = new StringBuilder(32);

                for (int i = 0; i < buff.length; i++) {
                    // Adding 0x100 and dropping the first character gives two hex digits with a
                    // leading zero: 0x0a becomes 266, then "10a", then "0a".
                    sb.append(Integer.toString((buff[i] & 0xff) + 0x100, 16)
                            .substring(1));
                }

                if (!s_obbHash.equals(sb.toString())) return false;
            }
        }

        return true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hide the above-screen title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before the content view is set, which is why it comes
        // first.
        setContentView(R.layout.activity_obb);

        // Fullscreen mode setup
        View decorView = getWindow().getDecorView();
        // The immersive flags are added to the current ones rather than replacing them.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.hide();

        m_text = findViewById(R.id.obb_output);
        m_button = findViewById(R.id.obb_button);

        doCheckLicense();
    }
    
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Builds a three-line status text from the downloader's overall progress, time remaining
        // and current speed.
        String message = String.format("Downloading game resources...\n%s\nTime remaining: %s\nSpeed: %s KiB/s",
                                       Helpers.getDownloadProgressStringNotification(progress.mOverallProgress, progress.mOverallTotal),
                                       Helpers.getTimeRemaining(progress.mTimeRemaining),
                                       Helpers.getSpeedString(progress.mCurrentSpeed));

        m_text.setText(message);
    }
    
    @Override
    public void onDownloadStateChanged(int newState) {
        
        if (newState == STATE_COMPLETED) {
            
            // On completion the user gets a Continue button rather than an automatic launch, and
            // doCheck verifies the new file before starting.
            button(getString(Helpers.getDownloaderStringResourceIDFromState(newState)), "Continue", view -> doCheck());
            
        } else {
            // Uses the resource-ID overload of setText with the string for the current state.
            m_text.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        
        // doCheck runs again whether the permission was granted or not, so a denial brings the
        // same prompt back.
        if (requestCode == RC_REQUEST_READ || RC_REQUEST_WRITE == requestCode)
            doCheck();
        
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The stub exists only after the download path has run, so returning to the screen
        // reconnects only in that case.
        if (m_downloaderStub != null) 
            m_downloaderStub.connect(this);
    }
    
    @Override
    public void onServiceConnected(Messenger m) {
        m_downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
        // Hands the stub's messenger to the service so that progress and state callbacks reach
        // this activity.
        m_downloaderService.onClientUpdated(m_downloaderStub.getMessenger());
    }
    
    @Override
    protected void onStop() {
        // Pairs with the connect in onResume so the activity isn't connected while it is stopped.
        if (m_downloaderStub != null) 
            m_downloaderStub.disconnect(this);
        
        super.onStop();
    }
}
