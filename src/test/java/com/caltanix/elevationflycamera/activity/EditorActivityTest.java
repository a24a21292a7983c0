/*
 * Drives the editor that lays a cropped picture over a background. The static Utils.bit and
 * Utils.bmp are set before the activity is built, and the editor reads its two pictures from them.
 * One test saves the composed frame through SaveImageActivity. The other moves, scales and turns
 * the crop with made-up touches. At setup, AsyncTasks run inline and the main looper is idled, so
 * the views hold their bitmaps before either test acts.
 */
package com.caltanix.elevationflycamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.caltanix.elevationflycamera.Pictures;
import com.caltanix.elevationflycamera.R;
import com.caltanix.elevationflycamera.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    /**
     * The activity under test and its crop view. Both are rebuilt before each test.
     */
    EditorActivity editor;
    ImageView crop;

    /** A blue background from BackgroundActivity and a red 40 x 40 crop from CropImageActivity. */
    @Before
    public void startEditor() {
        Utils.bit = Pictures.halves(200, 200, Color.BLUE, Color.BLUE);
        Utils.bmp = Pictures.halves(40, 40, Color.RED, Color.RED);
        // AsyncTask work runs at once on the calling thread. Idling the main looper afterwards
        // runs whatever that work posts back to it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        crop = editor.findViewById(R.id.imageView2);
    }

    /**
     * Builds a touch event with one pointer for each x, y pair, with ids counting up from 0. For
     * example, fingers(ACTION_MOVE, 130, 150, 130, 70) gives id 0 at (130, 150) and id 1 at (130,
     * 70). The other arguments set the times, meta state and button state to zero and both
     * precisions to 1.
     */
    private static MotionEvent fingers(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void doneSavesTheComposedFrame() {
        editor.findViewById(R.id.ivDone).performClick();

        Intent saved = shadowOf(editor).getNextStartedActivity();
        // Done passes the saved file's path to SaveImageActivity in the ImagePath extra.
        assertEquals(SaveImageActivity.class.getName(), saved.getComponent().getClassName());
        File image = new File(saved.getStringExtra("ImagePath"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Images/FloatFrame"),
                image.getParentFile());
        Bitmap frame = BitmapFactory.decodeFile(image.getPath());
        // The frame has the background's width of 200 px. The crop has not been moved, so it
        // covers the top-left 40 x 40: (20, 20) is red and (100, 100) is blue.
        assertEquals(200, frame.getWidth());
        assertTrue(Pictures.near(frame.getPixel(20, 20), Color.RED));
        assertTrue(Pictures.near(frame.getPixel(100, 100), Color.BLUE));
    }

    @Test
    public void oneFingerMovesTheCropAndTwoScaleAndTurnIt() {
        // Dragging one finger by (100, 100) moves the crop from 0..40 to 100..140 on each axis. So
        // (120, 120) turns red and (20, 20) shows the background again.
        crop.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 10, 10));
        crop.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 110, 110));
        crop.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 110, 110));
        Bitmap frame = editor.getFrameBitmap();
        assertTrue(Pictures.near(frame.getPixel(120, 120), Color.RED));
        assertTrue(Pictures.near(frame.getPixel(20, 20), Color.BLUE));

        // Fingers 40 px apart side by side end 80 px apart one above the other: twice the size, a quarter turn.
        crop.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 150, 110));
        // Pointer index 1 in the action bits says that the second finger, at (110, 110), has just
        // gone down.
        crop.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 110, 110, 110));
        crop.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 130, 150, 130, 70));
        float[] values = new float[9];
        crop.getImageMatrix().getValues(values);
        // In the image matrix, MSCALE_X and MSKEW_Y are the scale times the cosine and the sine of
        // the turn. The line between the fingers goes from (-40, 0) to (0, -80): its length
        // doubles, and its angle goes from 180 to -90 degrees, which is +90.
        assertEquals(2f, Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]), 0.01);
        assertEquals(90f, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 0.01);
    }
}
