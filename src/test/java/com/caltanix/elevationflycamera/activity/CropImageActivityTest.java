/*
 * Robolectric tests of CropImageActivity, which reads its photo from Utils.selectedImageUri. One
 * test applies flips and a turn in turn, and after each, done must open EditorActivity. The test
 * then reads the top-left pixel of Utils.bmp to learn which quarter of a four-colour photo ended
 * up there. The other test shows that a Uri with no file behind it closes the screen at once.
 */
package com.caltanix.elevationflycamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.caltanix.elevationflycamera.Pictures;
import com.caltanix.elevationflycamera.R;
import com.caltanix.elevationflycamera.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    CropImageActivity crop;

    /**
     * Clicks a control and idles the main looper so posted work finishes. It then clicks done,
     * asserts that the editor opened, and returns the handed-on crop's pixel at (2, 2).
     */
    private int cropAfter(int control) {
        crop.findViewById(control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.ivDone).performClick();
        assertEquals(EditorActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        return Utils.bmp.getPixel(2, 2);
    }

    /** Each control turns or flips the photo as chosen; done hands the crop to the editor. */
    @Test
    public void rotateAndFlipsChangeTheCropThatDoneHandsOn() throws Exception {
        // A 120x60 photo split into quarters: red top left, blue top right, green bottom left and
        // yellow bottom right.
        Utils.selectedImageUri = Pictures.inGallery(RuntimeEnvironment.getApplication(),
                Pictures.quarters(120, 60, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW));
        crop = Robolectric.buildActivity(CropImageActivity.class).setup().get();

        // A horizontal flip brings blue to the top left and a second flip restores red; two
        // vertical flips give green and then red.
        assertTrue(Pictures.near(cropAfter(R.id.hflip), Color.BLUE));
        assertTrue(Pictures.near(cropAfter(R.id.hflip), Color.RED));
        assertTrue(Pictures.near(cropAfter(R.id.vflip), Color.GREEN));
        assertTrue(Pictures.near(cropAfter(R.id.vflip), Color.RED));
        // The turn brings blue, from the top right, to the top left, as a quarter turn
        // anticlockwise does. This also makes the 120x60 photo taller than wide.
        assertTrue(Pictures.near(cropAfter(R.id.rotate), Color.BLUE));
        Bitmap turned = Utils.bmp;
        assertTrue(turned.getHeight() > turned.getWidth());
        // Each control works on the photo as shown: the turn and the earlier flip stay.
        assertTrue(Pictures.near(cropAfter(R.id.vflip), Color.RED));
        assertTrue(Utils.bmp.getHeight() > Utils.bmp.getWidth());
        assertTrue(Pictures.near(cropAfter(R.id.hflip), Color.GREEN));
    }

    @Test
    public void aPhotoThatCantBeReadClosesTheScreen() {
        // This cache file is never written, so opening the photo fails.
        Utils.selectedImageUri = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg"));
        assertTrue(Robolectric.buildActivity(CropImageActivity.class).setup().get().isFinishing());
    }
}
