/*
 * Checks that the launcher intent names MainActivity and that each of the three home controls
 * starts its matching screen. It also checks that pressing back in CameraActivity starts
 * MainActivity again.
 */
package com.caltanix.elevationflycamera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.caltanix.elevationflycamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as the launcher does; each home control opens its screen, and the camera's back returns. */
    @Test
    public void launcherStartsHomeWhoseControlsOpenEachScreen() throws Exception {
        // Resolved from the launcher entry the package declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.caltanix.elevationflycamera");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        int[] controls = {R.id.ivLevitate, R.id.ivCutPaste, R.id.ivMyPhotos};
        Class<?>[] screens = {CameraActivity.class, BackgroundActivity.class, DisplayImageActivity.class};
        // controls and screens are paired by index. Each click's intent is taken off the queue, so
        // each pass reads only the intent its own click started.
        for (int i = 0; i < controls.length; i++) {
            // checkedPerformClick, unlike performClick, also checks that the control can be
            // clicked.
            shadowOf((View) home.findViewById(controls[i])).checkedPerformClick();
            assertEquals(screens[i].getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // The camera is built on its own here, not from the intent the home screen started.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }
}
