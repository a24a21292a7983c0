/*
 * Tests the eraser that shows the first of two pictures and uncovers the second wherever it is
 * stroked. Each test starts the activity with a red and a blue picture of the same size, listed in
 * that order in the PicList extra. It then sends touches straight to the drawing view and samples
 * the frame the activity reports. The tests cover undo and redo, stroke width, the loupe, the
 * offset above the finger, and Done. Done writes the frame to DCIM/Images/FloatFrame and opens
 * SaveImageActivity with its path.
 */
package com.caltanix.elevationflycamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.caltanix.elevationflycamera.Pictures;
import com.caltanix.elevationflycamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseActivityTest {

    /**
     * The activity under test and its drawing view, which is the first child of llDraw and
     * receives every touch.
     */
    EraseActivity erase;
    View cut;

    /** The two captures, as CameraActivity hands them on at the screen's width: a red one to erase over a blue one. */
    @Before
    public void startEraser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> pictures = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            // Both pictures are 320 x 308 PNG files in the cache folder, red first.
            pictures.add(Pictures.write(new File(context.getCacheDir(), color + ".png"),
                    Pictures.halves(320, 308, color, color)).getPath());
        }
        Intent intent = new Intent(context, EraseActivity.class).putStringArrayListExtra("PicList", pictures);
        erase = Robolectric.buildActivity(EraseActivity.class, intent).setup().get();
        cut = ((ViewGroup) erase.findViewById(R.id.llDraw)).getChildAt(0);
    }

    /**
     * Draws one level stroke at height y from x 20 to x 180: a down, two moves and an up, 10 ms
     * apart.
     */
    private void stroke(float y) {
        cut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        cut.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        cut.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 180, y, 0));
        cut.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 180, y, 0));
    }

    /**
     * Samples the frame as currently drawn, compared with Pictures.near rather than by exact
     * equality.
     */
    private boolean shows(int x, int y, int color) {
        return Pictures.near(erase.getFrameBitmap().getPixel(x, y), color);
    }

    @Test
    public void strokesEraseTheFirstPictureWithUndoRedoWidthAndLoupe() {
        // A stroke at y 100 erases the red there and shows the blue beneath. A point 30 px below
        // stays red at the default width. Undo brings the red back and redo erases it again.
        stroke(100);
        assertTrue(shows(100, 100, Color.BLUE));
        assertTrue(shows(100, 130, Color.RED));
        erase.findViewById(R.id.undo).performClick();
        assertTrue(shows(100, 100, Color.RED));
        erase.findViewById(R.id.redo).performClick();
        assertTrue(shows(100, 100, Color.BLUE));

        // The brush control switches the stroke-width bar between shown and gone.
        View bar = erase.findViewById(R.id.ll_seekbar);
        erase.findViewById(R.id.brush).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((SeekBar) erase.findViewById(R.id.seek_strok)).setProgress(90);
        // At progress 90, a stroke at y 170 reaches 40 px up, to (30, 130), much wider than the
        // first stroke.
        stroke(170);
        assertTrue(shows(30, 130, Color.BLUE));
        erase.findViewById(R.id.brush).performClick();
        assertEquals(View.GONE, bar.getVisibility());

        // A touch at (150, 180) shows the unerased picture near it enlarged in a circle at (50, 60).
        cut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 180, 0));
        cut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 180, 0));
        // (85, 95) lies on the first stroke yet shows red, taken from the unerased picture inside
        // the loupe. (30, 100), on the same stroke, still shows the erased blue.
        assertTrue(shows(85, 95, Color.RED));
        assertTrue(shows(30, 100, Color.BLUE));
    }

    @Test
    public void strokesEraseAboveTheFingerByTheSetOffset() {
        // With an offset of 40, a stroke at y 140 erases at y 100 and leaves the line under the
        // finger red.
        erase.drawView.setDiff(40);
        stroke(140);
        assertTrue(shows(100, 100, Color.BLUE));
        assertTrue(shows(100, 140, Color.RED));
    }

    @Test
    public void doneSavesTheFrameAndShowsIt() {
        stroke(100);
        // The stroke bar, still shown, lies over the picture and leaves the frame its size.
        erase.findViewById(R.id.brush).performClick();
        // Runs the layout that showing the bar posts, before Done takes the frame.
        shadowOf(Looper.getMainLooper()).idle();
        erase.findViewById(R.id.ok).performClick();

        Intent saved = shadowOf(erase).getNextStartedActivity();
        assertEquals(SaveImageActivity.class.getName(), saved.getComponent().getClassName());
        File image = new File(saved.getStringExtra("ImagePath"));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Images/FloatFrame");
        assertEquals(folder, image.getParentFile());
        // The name is cameff_ followed by digits only.
        assertTrue(image.getName().matches("cameff_\\d+\\.jpg"));
        Bitmap frame = BitmapFactory.decodeFile(image.getPath());
        // The frame keeps the pictures' 320 x 308. (100, 100) was erased and shows blue, while
        // (100, 40), above the stroke, is still red.
        assertEquals(320, frame.getWidth());
        assertEquals(308, frame.getHeight());
        assertTrue(Pictures.near(frame.getPixel(100, 100), Color.BLUE));
        assertTrue(Pictures.near(frame.getPixel(100, 40), Color.RED));
        // Done hides the finger's ring and dot before the frame is taken.
        assertTrue(Pictures.near(frame.getPixel(180, 100), Color.BLUE));

        // SaveImageActivity, started with the same intent, loads the file into ivImage at the
        // frame's size.
        SaveImageActivity shown = Robolectric.buildActivity(SaveImageActivity.class, saved).setup().get();
        Bitmap picture = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.ivImage)).getDrawable()).getBitmap();
        assertEquals(frame.getWidth(), picture.getWidth());
        assertEquals(frame.getHeight(), picture.getHeight());
    }
}
