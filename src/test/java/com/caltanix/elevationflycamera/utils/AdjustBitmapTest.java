/*
 * Tests the bitmap loader in three cases. A 400 x 300 picture loaded from a gallery URI or from a
 * file comes back within the given bounds with its shape kept. An EXIF quarter turn is undone,
 * whether the picture is reached by file or by URI. A missing file gives null instead of an error.
 */
package com.caltanix.elevationflycamera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import com.caltanix.elevationflycamera.Pictures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustBitmapTest {

    /**
     * The application context, used to resolve URIs and to find the cache and files folders.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void photoLargerThanTheBoundsComesBackWithinThem() throws Exception {
        Bitmap photo = Pictures.halves(400, 300, Color.RED, Color.BLUE);
        // A bound of 100 brings 400 x 300 down to 100 x 75, keeping the 4:3 shape.
        Bitmap fromGallery = AdjustBitmap.getCorrectlyOrientedImage(context, Pictures.inGallery(context, photo), 100);
        assertEquals(100, fromGallery.getWidth());
        assertEquals(75, fromGallery.getHeight());

        // With bounds 100 wide and 200 high, the width is the one that binds: 400 / 100 = 4, and
        // 300 / 4 = 75.
        Bitmap fromFile = AdjustBitmap.decodeFile(Pictures.write(new File(context.getCacheDir(), "big.jpg"), photo), 100, 200);
        assertEquals(100, fromFile.getWidth());
        assertEquals(75, fromFile.getHeight());
    }

    @Test
    public void photoTakenTurnedComesBackUpright() throws Exception {
        File file = Pictures.write(new File(context.getCacheDir(), "turned.jpg"), Pictures.halves(80, 40, Color.RED, Color.BLUE));
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // Only the EXIF tag marks the photo as turned; the pixels are still stored 80 x 40.
        exif.saveAttributes();

        // Bounds of 1000 leave the size alone, so only the turn changes it: 80 x 40 becomes 40 x
        // 80.
        Bitmap upright = AdjustBitmap.adjustImageOrientation(file, AdjustBitmap.decodeFile(file, 1000, 1000));
        assertEquals(40, upright.getWidth());
        assertEquals(80, upright.getHeight());
        // Turned a quarter clockwise, the left half (red) is on top.
        assertTrue(Pictures.near(upright.getPixel(20, 10), Color.RED));

        // Reached through a file URI, the tag is applied as well.
        Bitmap fromUri = AdjustBitmap.getCorrectlyOrientedImage(context, Uri.fromFile(file), 1000);
        assertEquals(40, fromUri.getWidth());
    }

    @Test
    public void missingFileGivesNull() {
        File missing = new File(context.getFilesDir(), "missing.jpg");
        // Neither decoding nor orienting a missing file throws. Both return null, the second even
        // when given a null bitmap.
        assertNull(AdjustBitmap.decodeFile(missing, 100, 100));
        assertNull(AdjustBitmap.adjustImageOrientation(missing, null));
    }
}
