/*
 * Runs the app start once under Robolectric and prints each step: the Application class, the first
 * ObbActivity screen, any storage permission asked for and the screen after the answer, the screen
 * after the started download service runs, and every activity started. System properties decide
 * whether an expansion file is copied in first and whether the requested permissions are granted.
 */
package com.zalrivik.braveland.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.zalrivik.braveland.platform.ObbActivity;
import com.zalrivik.braveland.platform.ObbDownloaderService;
import com.zalrivik.braveland.platform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app start, as Android does it when the user taps the icon (not a test: run it with -Dtest=Launch).
 * -Dobb=PATH puts that file in place as this version's expansion file; -Dgrant=true grants storage when asked.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("app: " + app.getClass().getName());
        if (System.getProperty("obb") != null) {
            ObbActivity.loadConfig(app);
            // The copy goes where ObbActivity looks for this version's main expansion file,
            // replacing any file already there.
            File obb = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, ObbActivity.s_obbVersion)));
            obb.getParentFile().mkdirs();
            Files.copy(new File(System.getProperty("obb")).toPath(), obb.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Android's part: the download service that the screen binds
        ObbDownloaderService service = Robolectric.setupService(ObbDownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObbDownloaderService.class), service.onBind(null));

        // Uses the launch intent that the package manager gives for the app, passed to the screen
        // as a launcher start would pass it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ObbActivity screen = Robolectric.buildActivity(ObbActivity.class, launcher).setup().get();
        print(screen);
        Button button = screen.findViewById(R.id.obb_button);
        // The permission step is taken only when the screen shows a visible Continue button; every
        // other screen goes straight to the download step.
        if ("Continue".contentEquals(button.getText()) && button.getVisibility() == View.VISIBLE) {
            button.performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            System.out.println("asked for: " + String.join(", ", asked.requestedPermissions));
            if (Boolean.getBoolean("grant")) shadowOf(app).grantPermissions(asked.requestedPermissions);
            // The answer goes back with the request's own code and permissions, so the screen
            // checks again as it would after a real dialog.
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            print(screen);
        }
        // A started downloader is run once by hand, since started services do not run on their own
        // here.
        Intent download = shadowOf(app).getNextStartedService();
        if (download != null) {
            service.onStartCommand(download, 0, 1);
            print(screen);
        }
        // Drains the activities that the screen started; intents without a component, such as
        // those opened by data alone, are not printed.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; )
            if (started.getComponent() != null) System.out.println("started: " + started.getComponent().getClassName());
    }

    private static void print(ObbActivity screen) {
        // Idles the main looper first, so posted screen updates appear in the output.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = screen.findViewById(R.id.obb_output);
        Button button = screen.findViewById(R.id.obb_button);
        // Line breaks become spaces so that each screen prints on one line, with a visible
        // button's label shown in brackets.
        System.out.println("screen: " + text.getText().toString().replace("\n", " ")
                + (button.getVisibility() == View.VISIBLE ? " [" + button.getText() + "]" : ""));
    }
}
