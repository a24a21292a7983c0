/*
 * Robolectric tests of BackgroundActivity's pick flow. Before each test, the shared static picks
 * and the FileProvider cache are cleared, and a 640x480 green background is chosen by answering
 * the screen's own pick request. The tests then check that a gallery photo's Uri reaches Utils and
 * opens the crop screen. They also check that a camera photo, written through the Uri the screen
 * hands the camera, is what CropImageActivity decodes.
 */
package com.caltanix.elevationflycamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.caltanix.elevationflycamera.Pictures;
import com.caltanix.elevationflycamera.R;
import com.caltanix.elevationflycamera.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.Map;

/**
 * Native graphics mode makes bitmaps hold real decoded pixels, which the size and colour checks
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundActivityTest {

    BackgroundActivity background;

    @Before
    public void chooseBackground() throws Exception {
        // These statics outlive each test in the same process, so a value left from an earlier
        // test could otherwise pass a check.
        Utils.bit = null;
        Utils.selectedImageUri = null;
        // FileProvider keeps the roots it found in a static cache, stale in a new test's folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        background = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        choose(R.id.ivChooseBackground, new Intent().setData(Pictures.inGallery(background, Pictures.halves(640, 480, Color.GREEN, Color.GREEN))));
        // The background must be set first, because the gallery and camera controls used by the
        // tests are only made visible after it.
        assertSame(BackgroundActivity.b, Utils.bit);
        assertTrue(Utils.bit.getWidth() <= background.getResources().getDisplayMetrics().widthPixels);
        assertSame(Utils.bit, ((BitmapDrawable) ((ImageView) background.findViewById(R.id.ivBackground)).getDrawable()).getBitmap());
    }

    /**
     * Clicks a control, takes the request it started for a result, and answers it with RESULT_OK
     * and the given data. It returns the request so a test can inspect its action and extras.
     * checkedPerformClick throws for a view that isn't shown or enabled.
     */
    private Intent choose(int control, Intent result) {
        shadowOf((View) background.findViewById(control)).checkedPerformClick();
        ShadowActivity.IntentForResult request = shadowOf(background).getNextStartedActivityForResult();
        shadowOf(background).receiveResult(request.intent, Activity.RESULT_OK, result);
        return request.intent;
    }

    /**
     * Takes the next plain started activity and asserts that it is the crop screen.
     */
    private Intent cropScreen() {
        Intent crop = shadowOf(background).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    @Test
    public void galleryPhotoOpensTheCrop() throws Exception {
        Uri photo = Pictures.inGallery(background, Pictures.halves(60, 40, Color.RED, Color.BLUE));
        Intent pick = choose(R.id.ivGallery, new Intent().setData(photo));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(photo, Utils.selectedImageUri);
        cropScreen();
    }

    @Test
    public void cameraPhotoIsWrittenWhereTheCropReadsIt() throws Exception {
        // The camera's answer carries no data; the photo travels only through the EXTRA_OUTPUT
        // file.
        Intent capture = choose(R.id.ivCamera, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Acts as the camera app: a 60x40 JPEG, red on the left and blue on the right, is written
        // through the Uri the screen supplied.
        try (OutputStream out = background.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Pictures.jpeg(Pictures.halves(60, 40, Color.RED, Color.BLUE)));
        }
        assertNull(Utils.selectedImageUri);

        // The crop screen is built only now, after the file was written, from the intent
        // BackgroundActivity started.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropScreen()).setup().get();
        // The full 60-pixel width comes through, and pixel (5, 20) lies in the left half, so it
        // should be red.
        assertEquals(60, crop.bmp.getWidth());
        assertTrue(Pictures.near(crop.bmp.getPixel(5, 20), Color.RED));
    }
}
