/*
 * Robolectric tests of CameraActivity. ShadowJpegCamera makes takePicture deliver a 160x120
 * red-over-blue JPEG 300 ms later on the main looper. Before each test, a back camera with id 0 is
 * registered, AsyncTasks are run inline, and the screen is built. The tests cover the steps
 * dialog, the preview starting once the surface exists, and two captures saved as PNGs and handed
 * to EraseActivity. They also cover switching cameras, a rotated display, capture being re-enabled
 * on resume, and dragging a gallery photo with one finger.
 */
package com.caltanix.elevationflycamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.caltanix.elevationflycamera.Pictures;
import com.caltanix.elevationflycamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.ShadowJpegCamera.class)
public class CameraActivityTest {

    /** Robolectric's camera hands in no bytes; this one delivers a JPEG later, on the main thread, as a device does. */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        /**
         * Replaces the shadow camera's capture so the JPEG callback gets real bytes: a 160x120
         * picture, red on the left and blue on the right.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            byte[] picture = Pictures.jpeg(Pictures.halves(160, 120, Color.RED, Color.BLUE));
            // The callback is posted, not called directly, so it runs only when the test advances
            // the main looper's clock past 300 ms.
            new Handler(Looper.getMainLooper()).postDelayed(() -> jpeg.onPictureTaken(picture, null), 300);
        }
    }

    CameraActivity camera;

    @Before
    public void startCamera() {
        // A default CameraInfo faces the back, so by default only a back camera exists.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // AsyncTask work runs on the posting thread, so saving finishes while the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    /**
     * The fake holder never fires its callbacks by itself, so each registered callback is sent
     * created and then changed, with the view's own size, as the system would.
     */
    private SurfaceHolder createSurface() {
        SurfaceView surface = camera.findViewById(R.id.surfaceView2);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
        }
        return holder;
    }

    @Test
    public void twoCapturesAreSavedAndOpenTheEraser() {
        // The steps dialog is open on start; the first next shows a different image, and the
        // second closes it.
        Dialog steps = ShadowDialog.getLatestDialog();
        ImageView step = steps.findViewById(R.id.img);
        Object first = step.getDrawable();
        steps.findViewById(R.id.next).performClick();
        assertNotEquals(first, step.getDrawable());
        steps.findViewById(R.id.next).performClick();
        assertFalse(steps.isShowing());

        SurfaceView surface = camera.findViewById(R.id.surfaceView2);
        SurfaceHolder holder = createSurface();
        assertTrue(shadowOf(camera.mCamera).isPreviewing());
        assertEquals(holder, shadowOf(camera.mCamera).getPreviewDisplay());

        // ShadowMediaPlayer refuses data sources it has no info for; this registers the focus
        // sound with a 1234 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + camera.getPackageName() + "/" + R.raw.focus),
                new ShadowMediaPlayer.MediaInfo(1234, 0));
        View capture = camera.findViewById(R.id.ivCapture);
        // After either click, one second passes without a new screen; only after the second
        // capture's further four seconds has the eraser opened.
        for (int i = 0; i < 2; i++) {
            shadowOf(capture).checkedPerformClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(shadowOf(camera).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }

        Intent erase = shadowOf(camera).getNextStartedActivity();
        assertEquals(EraseActivity.class.getName(), erase.getComponent().getClassName());
        // PicList carries the saved files' paths in capture order.
        ArrayList<String> pictures = erase.getStringArrayListExtra("PicList");
        List<String> media = new ArrayList<>();
        // Display names in the media store show whether each saved file was also registered there.
        try (Cursor cursor = camera.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            while (cursor.moveToNext()) {
                media.add(cursor.getString(0));
            }
        }
        assertEquals(2, pictures.size());
        for (int i = 0; i < 2; i++) {
            File saved = new File(pictures.get(i));
            // Each capture is saved in a tempclone folder as Image- followed by digits and .png.
            assertTrue(saved.getParent().endsWith("/tempclone") && saved.getName().matches("Image-\\d+\\.png"));
            // The saved screen shows the capture turned upright: its left half (red) on top.
            Bitmap screen = BitmapFactory.decodeFile(saved.getPath());
            // The saved screen is as tall as the preview surface.
            assertEquals(surface.getHeight(), screen.getHeight());
            assertTrue(Pictures.near(screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 4), Color.RED));
            assertTrue(Pictures.near(screen.getPixel(screen.getWidth() / 2, screen.getHeight() * 3 / 4), Color.BLUE));
            assertTrue(media.contains(saved.getName()));
        }
        // Opening the eraser also finishes the camera screen.
        assertTrue(camera.isFinishing());
    }

    /**
     * Only camera 0, the back camera, is registered, so switching finds no front camera.
     */
    @Test
    public void switchSaysWhenThereIsNoFrontCamera() {
        shadowOf((View) camera.findViewById(R.id.ivRevers)).checkedPerformClick();
        assertEquals("Front Camera Not Detected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchChangesBetweenTheBackAndFrontCameras() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Adds a front camera as id 1, then rebuilds the screen so it sees two cameras.
        ShadowCamera.addCameraInfo(1, front);
        camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        createSurface();
        // The back camera is kept so its release can be checked after the switch.
        Camera back = camera.mCamera;
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        View revers = camera.findViewById(R.id.ivRevers);
        // The first switch releases the back camera, opens id 1 and previews; the second switch
        // reopens id 0 and previews again.
        shadowOf(revers).checkedPerformClick();
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera.mCamera).isPreviewing());
        shadowOf(revers).checkedPerformClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera.mCamera).isPreviewing());
    }

    @Test
    public void previewStartsOnADisplayTurnedFromItsNaturalOrientation() {
        // The display is turned a quarter before the surface exists, so the preview is set up for
        // a rotated screen.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        createSurface();
        assertTrue(shadowOf(camera.mCamera).isPreviewing());
        // The widest 4:3 picture size of the camera's 320x240, 640x480 and 800x600.
        assertEquals(800, camera.mCamera.getParameters().getPictureSize().width);
    }

    @Test
    public void captureIsEnabledAgainWhenTheScreenResumes() {
        // Capture is checked after a pause and a resume.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        controller.pause().resume();
        assertTrue(controller.get().findViewById(R.id.ivCapture).isEnabled());
    }

    @Test
    public void galleryPhotoIsShownAndMovedByTheFinger() throws Exception {
        // The gallery control must start a pick with the IMAGE request code.
        shadowOf((View) camera.findViewById(R.id.ivGallery)).checkedPerformClick();
        ShadowActivity.IntentForResult forResult = shadowOf(camera).getNextStartedActivityForResult();
        Intent pick = forResult.intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(CameraActivity.IMAGE, forResult.requestCode);

        Uri uri = Pictures.inGallery(camera, Pictures.halves(80, 60, Color.RED, Color.BLUE));
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        ImageView image = camera.findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        // One finger goes down at (10, 10) and moves to (40, 50), so the image matrix should be
        // translated by (30, 40).
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 50, 0));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(40f, values[Matrix.MTRANS_Y], 0.01f);
    }
}
