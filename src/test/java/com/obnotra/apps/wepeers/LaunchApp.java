/*
 * Starts the backend replacement, points the app at it, launches the login screen and prints the
 * screen's view tree, indented two spaces per level, with ids and texts. It does not extend
 * AppDriver, so it starts and stops the server itself.
 */
package com.obnotra.apps.wepeers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import com.obnotra.apps.wepeers.activities.Login_Activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the backend replacement, launches the manifest's launcher activity and prints
 * the views of its first screen. Run with mvn -B test -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("api.url", server.url());
        try {
            Activity launcher = Robolectric.buildActivity(Login_Activity.class).setup().get();
            shadowOf(getMainLooper()).idle();
            System.out.println("Backend replacement at " + server.url());
            print(launcher.getWindow().getDecorView(), "");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // Views with no positive id are printed without a name, since only positive ids are looked
        // up as resource names.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
