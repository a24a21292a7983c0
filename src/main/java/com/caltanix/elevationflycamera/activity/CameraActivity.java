/*
 * Runs a camera screen built on the legacy android.hardware.Camera API, and lets the user replace
 * the preview with a gallery image that can be dragged, pinched and rotated. The SurfaceHolder
 * callbacks open, configure, start and release the camera. The capture button runs an AsyncTask
 * that calls CaptureSnap. CaptureSnap shows the rotated photo, then save writes a snapshot of
 * rl_main as a PNG, registers it with MediaStore and records its path in strList. A delayed
 * handler opens EraseActivity with those paths once count reaches 2. The fields count, flag,
 * alreadyCaptured and the matrices carry state between these callbacks.
 */
package com.caltanix.elevationflycamera.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caltanix.elevationflycamera.ADHelper;
import com.caltanix.elevationflycamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CameraActivity extends AppCompatActivity implements OnTouchListener, android.view.SurfaceHolder.Callback, OnClickListener {
    AppCompatImageView ivCapture, ivRevers;
    Canvas canvas;
    File Outfile, myDir;
    String fname;
    String name;
    int pictureHeight;
    FrameLayout rl;
    SharedPreferences prefs;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    RelativeLayout rl_main;
    /**
     * Number of captures started. onClick raises it only while it is below 2, and save lowers it
     * again when writing the file fails.
     */
    int count = 0;
    int instructionStep = 0;
    Bitmap resultBitmap;
    boolean hasFrontCamera;
    int cameraCount;
    Camera mCamera;
    BitmapFactory.Options opts;
    int camId;
    Bitmap bmp;
    int screenWidth;
    float lastRotation = 0;
    /**
     * Chooses which camera facing surfaceCreated opens next on a device with two or more cameras:
     * true opens the back camera and false opens the front. Each open flips it, and onPause and
     * onPictureTaken flip it too.
     */
    boolean flag = true;

    /**
     * True while a captured photo is shown in place of the live preview. CaptureSnap then restarts
     * the preview instead of taking another picture.
     */
    boolean alreadyCaptured;
    ImageView iv;

    Size size;
    boolean isTimerOn = false;
    boolean ispopshow = false;
    float[] lastEvent = null;
    /**
     * Current transform of the image in iv that the touch gestures build. savedMatrix holds its
     * value at the start of a gesture, and each move rebuilds it from that value.
     */
    Matrix matrix = new Matrix();
    /**
     * Scratch transform used only to rotate or mirror a decoded photo. It is reset after each use
     * so the next capture starts from the identity.
     */
    Matrix matrix1 = new Matrix();
    PointF mid = new PointF();
    /**
     * Gesture state for onTouch: NONE after the first finger goes down, ZOOM while two fingers are
     * down, and RELEASED after any finger lifts.
     */
    int mode = NONE;
    private static final int RELEASED = 5;
    private static final int NONE = 6;
    private static final int ZOOM = 7;
    private float newRot = 0f;
    private float oldDist = 1f;
    String path;
    boolean previewing = false;
    MediaPlayer mp;
    MediaPlayer.OnCompletionListener releaseMediaPlayerFunction = new OnCompleteListener();
    /**
     * Releases each MediaPlayer created by playCaptureBeep once its sound has finished, so the
     * players do not pile up across captures.
     */
    class OnCompleteListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }

    }

    /**
     * Width caps passed to determineBestSize, one for the preview size and one for the picture
     * size.
     */
    private static final int PREVIEW_SIZE_MAX_WIDTH = 640;
    private static final int PICTURE_SIZE_MAX_WIDTH = 1280;

    String applicationName;
    static final int IMAGE = 1;
    CountDownTimer CDT;
    Matrix savedMatrix = new Matrix();
    PointF start = new PointF();
    /**
     * Absolute paths of the saved PNG files, in capture order, handed to the next activity as the
     * "PicList" extra.
     */
    ArrayList<String> strList = new ArrayList<String>();
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // ispopshow starts false on every new instance, so each creation of this activity shows
        // the instruction dialog.
        if (!ispopshow) {
            showInstructionDialog();
        }
        LinearLayout adContainer = findViewById(R.id.adView);
        int height = getResources().getDisplayMetrics().heightPixels;

        // Reserves one eleventh of the screen height for the banner. For example, a 2200 px tall
        // screen gives 200 px.
        adContainer.setMinimumHeight(height / 11);
        adContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        ADHelper.showAdMobBanner(2, this, adContainer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(v -> finish());

        toolbar.setNavigationOnClickListener(v -> finish());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    upArrow.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, R.color.colorWhite), BlendMode.SRC_ATOP));
                } else {
                    upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        applicationName = getResources().getString(R.string.app_name);

        alreadyCaptured = false;
        cameraCount = Camera.getNumberOfCameras();
        // Any device reporting two or more cameras is treated as having a front camera, and this
        // enables the switch button.
        if (cameraCount >= 2) {
            hasFrontCamera = true;
        } else {
            hasFrontCamera = false;
        }
        opts = new BitmapFactory.Options();
        // Decodes images at half width and half height, a quarter of the pixels. For example, a
        // 2560x1920 JPEG decodes to 1280x960.
        opts.inSampleSize = 2;

        ivCapture = findViewById(R.id.ivCapture);
        ivCapture.setOnClickListener(this);
        ivCapture.setAlpha(1f);
        ivCapture.setEnabled(true);
        ivCapture.bringToFront();

        ivRevers = findViewById(R.id.ivRevers);
        ivRevers.setOnClickListener(this);

        rl_main = findViewById(R.id.rl_sub_main);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Fixed height in pixels used for the surface buffer and as the target height when a
        // gallery image is scaled.
        pictureHeight = 1280;

        screenWidth = displayMetrics.widthPixels;

        rl = findViewById(R.id.rl);
        surfaceView = findViewById(R.id.surfaceView2);
        surfaceView.setDrawingCacheEnabled(true);
        // Fixes the surface buffer at screen width by 1280 px, whatever the view's laid-out size
        // is.
        surfaceView.getHolder().setFixedSize(screenWidth, pictureHeight);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        iv = findViewById(R.id.image);
        // Only the ImageView takes gestures; the SurfaceView under it gets no touch listener.
        iv.setOnTouchListener(this);
        findViewById(R.id.ivGallery).setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // The action is masked so that the second finger's down and up arrive as
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP, whatever the pointer index is.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remembers the transform and touch point at the start of a drag, so each move
                // applies the total offset from here instead of adding up small steps.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the finger distance, midpoint and angle when the second finger lands.
                // Later moves scale and rotate relative to these values.
                oldDist = spacing(event);
                savedMatrix.set(matrix);
                midPoint(mid, event);
                mode = ZOOM;
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                lastRotation = rotation(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = RELEASED;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_UP:
                mode = RELEASED;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with mode NONE is a one-finger drag. ZOOM with exactly two pointers
                // scales and rotates. Any other case falls back to translating from the start
                // point.
                if (mode != NONE) {
                    if (mode == ZOOM && event.getPointerCount() == 2) {
                        float newDist = spacing(event);
                        matrix.set(savedMatrix);
                        // Distances of 10 px or less are skipped, which keeps the scale ratio away
                        // from near-zero values. For example, going from 100 px apart to 150 px
                        // gives a scale of 1.5 about the midpoint.
                        if (newDist > 10f) {
                            float scale = (newDist / oldDist);
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                        if (lastEvent != null) {
                            // The rotation is the change in the angle of the line between the
                            // fingers. For example, going from 0° to 30° rotates the image by 30°.
                            newRot = rotation(event);
                            float r = newRot - lastRotation;
                            // pivot uses integer halves of the image view size
                            matrix.postRotate(r,
                                    iv.getMeasuredWidth() / 2,
                                    iv.getMeasuredHeight() / 2);

                        } else {
                            matrix.set(savedMatrix);
                            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                        }

                    } else {
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                    }

                } else {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                }
                break;
        }
        // The matrix is applied on every event, including down and up, and returning true keeps
        // the rest of the gesture coming to this view.
        view.setImageMatrix(matrix);
        return true;
    }

    private float spacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1. For example, offsets of 3 and 4 give 5.
        // The caller must ensure two pointers are present.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        // Averages the two pointer positions and writes them into the given point rather than
        // allocating a new one.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 of the y and x offsets gives the angle of the line between the fingers, in degrees
        // from -180 to 180.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview must be stopped before the display is set again, so a running preview is
        // stopped first.
        if (previewing) {
            Log.d("Bitmap", "stop preview.");
            mCamera.stopPreview();
            previewing = false;
        }
        // The format and size arguments are ignored, which lets onClick call this with zeros after
        // switching cameras.
        if (mCamera != null) {
            try {
                Log.d("Bitmap", "camera not null");
                mCamera.setPreviewDisplay(surfaceHolder);
                mCamera.startPreview();
                Log.d("Bitmap", "Start preview.");
                previewing = true;
            } catch (IOException e) {
                Log.d("Bitmap", "Camera exception");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Applies the background drawable whose name was last read in onResume. getIdentifier
        // returns 0 when no drawable has that name.
        rl.setBackgroundResource(getResources().getIdentifier(name, "drawable", getPackageName()));

        if (hasFrontCamera) {
            // Opening a camera flips flag, so repeated open cycles alternate between the back and
            // front cameras.
            if (flag) {
                camId = Camera.CameraInfo.CAMERA_FACING_BACK;
                mCamera = Camera.open(camId);
                flag = false;
            } else {
                camId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                mCamera = Camera.open(camId);
                flag = true;
            }
        } else {
            mCamera = Camera.open();
            camId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        final int orientation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        // In the natural portrait rotation, the preview and picture sizes are chosen and the
        // preview is turned 90°. Any other rotation sets only the picture size, at JPEG quality
        // 100, with no turn.
        if (orientation == Surface.ROTATION_0) {

            Camera.Parameters parameters = mCamera.getParameters();
            Size bestPreviewSize = determineBestPreviewSize(mCamera.getParameters());
            Size bestPictureSize = determineBestPictureSize(mCamera.getParameters());
            parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
            parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);

            mCamera.setDisplayOrientation(90);
            mCamera.setParameters(parameters);

        } else {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setJpegQuality(100);
            size = determineBestPictureSize(parameters);
            parameters.setPictureSize(size.width, size.height);
            Log.d("Bitmap", "Picture size" + "size_width" + size.width + "size_height" + size.width);
            mCamera.setDisplayOrientation(0);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera must be released before Camera.open can succeed again, which matters when
        // onClick runs destroy and then create to switch cameras.
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        previewing = false;
    }

    void playCaptureBeep() {
        // Each call creates a new player, and the completion listener releases it when the sound
        // ends.
        mp = MediaPlayer.create(this, R.raw.focus);
        mp.start();
        mp.setOnCompletionListener(releaseMediaPlayerFunction);
    }

    private Size determineBestPreviewSize(Camera.Parameters parameters) {
        return determineBestSize(parameters.getSupportedPreviewSizes(), PREVIEW_SIZE_MAX_WIDTH);
    }

    private Size determineBestPictureSize(Camera.Parameters parameters) {
        return determineBestSize(parameters.getSupportedPictureSizes(), PICTURE_SIZE_MAX_WIDTH);
    }

    // Picks the widest 4:3 size no wider than widthThreshold; falls back to the last listed size
    private Size determineBestSize(List<Camera.Size> sizes, int widthThreshold) {
        // Ratio check uses integer division. For example, 640x480 gives 160 == 160 and passes,
        // while 1280x720 gives 320 vs 240 and fails. An empty list makes the fallback call
        // get(-1), which throws.
        Size bestSize = null;
        int size = sizes.size();
        for (int i = 0; i < size; i++) {
            Size currentSize = sizes.get(i);
            boolean isDesiredRatio = (currentSize.width / 4) == (currentSize.height / 3);
            boolean isBetterSize = (bestSize == null) || currentSize.width > bestSize.width;
            boolean isInBounds = currentSize.width <= widthThreshold;
            if (isDesiredRatio && isBetterSize && isInBounds) {
                bestSize = currentSize;
            }
        }

        if (bestSize == null) {
            return sizes.get(sizes.size() - 1);
        }
        return bestSize;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCapture:
                try {
                    isTimerOn = false;
                    ivCapture.setEnabled(true);
                    // Shows a blocking progress dialog, captures in doInBackground, then disables
                    // the button and beeps. After 5000 ms it dismisses the dialog and, once count
                    // is 2, moves on.
                    new AsyncTask<Void, Void, Void>() {
                        ProgressDialog pd;

                        @Override
                        protected void onPreExecute() {
                            pd = new ProgressDialog(CameraActivity.this);
                            pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialogue));
                            pd.setInverseBackgroundForced(true);
                            pd.setMessage("Progress......");
                            pd.setCanceledOnTouchOutside(false);
                            pd.setCancelable(false);
                            pd.show();
                            super.onPreExecute();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {

                            // Caps the count at 2. Once two captures have started, further taps do
                            // not call CaptureSnap, but the dialog and the delayed check still
                            // run.
                            if (count < 2) {
                                count += 1;
                                CaptureSnap();
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            ivCapture.setEnabled(false);
                            ivCapture.setAlpha(0.3f);
                            playCaptureBeep();
                            DelayedNavigationHandler h = new DelayedNavigationHandler();
                            // The handler is created in onPostExecute, which runs on the main
                            // thread, so the navigation and the dismiss run there too.
                            h.sendMessageDelayed(new Message(), 5000);
                        }

                        class DelayedNavigationHandler extends Handler {
                            @Override
                            public void handleMessage(Message msg) {
                                // After the second capture, the collected paths go to
                                // EraseActivity, and this activity finishes so that back does not
                                // return to it.
                                if (count == 2) {

                                    Intent mainIntent = new Intent(CameraActivity.this, EraseActivity.class);
                                    mainIntent.putStringArrayListExtra("PicList", strList);
                                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivity(mainIntent);
                                    finish();
                                }

                                pd.dismiss();
                            }
                        }
                    }.execute();
                } catch (Exception e) {
                }
                break;


            case R.id.ivGallery:
                // The result comes back in onActivityResult with request code IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), IMAGE);
                break;

            case R.id.ivRevers:
                if (!hasFrontCamera) {
                    Toast.makeText(CameraActivity.this, "Front Camera Not Detected.", Toast.LENGTH_LONG).show();
                } else {
                    // Runs the surface callbacks by hand: release the current camera, open the
                    // facing chosen by flag, then start the preview on the existing holder.
                    surfaceDestroyed(surfaceHolder);
                    surfaceCreated(surfaceHolder);
                    surfaceChanged(surfaceHolder, 0, 0, 0);
                }
                break;
        }
    }


    private void CaptureSnap() {

        // A second capture while a photo is shown only restores the live preview.
        if (alreadyCaptured) {
            reSetCamera();
        } else {
            mCamera.takePicture(null, null,
                    new PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {

                            // An empty JPEG buffer restarts this activity.
                            if (data.length == 0) {
                                CameraActivity.this.finish();
                                CameraActivity.this.startActivity(new Intent(CameraActivity.this, CameraActivity.class));
                                return;
                            }

                            surfaceView.setVisibility(View.INVISIBLE);
                            // Flipping flag here undoes the flip made when the camera opened, so a
                            // later surfaceCreated opens the same facing as the one that took this
                            // picture.
                            flag = !flag;

                            iv.setScaleType(ScaleType.FIT_XY);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

                            // The back camera's image is rotated 90° to match the portrait
                            // preview. The front image is first flipped vertically to undo the
                            // mirror, then rotated 270°. For example, 1280x960 becomes 960x1280.
                            if (camId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                matrix1.postRotate(90);
                            } else {
                                matrix1.preScale(1.0f, -1.0f);
                                matrix1.postRotate(270);
                            }

                            int bitmapWidth = bitmap.getWidth();
                            int bitmapHeight = bitmap.getHeight();
                            Log.d("Bitmap", "Bitmap width: " + bitmapWidth + " Height: " + bitmapHeight);
                            Log.d("Bitmap", "width: " + screenWidth + " Height: " + pictureHeight);

                            Bitmap bitmapTemp = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                                    bitmapHeight, matrix1, true);
                            iv.setVisibility(View.VISIBLE);

                            iv.setImageBitmap(bitmapTemp);
                            matrix1.reset();

                            alreadyCaptured = true;
                            ivCapture.setEnabled(false);
                            ivCapture.setAlpha(0.3f);
                            // The drawing cache has to be enabled before save reads
                            // rl_main.getDrawingCache.
                            rl_main.setDrawingCacheEnabled(true);
                            save();
                            // The camera stops its preview after taking a picture, so reSetCamera
                            // restarts it and hides the photo again.
                            reSetCamera();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE && resultCode == RESULT_OK) {
            if (null != data) {
                Uri selectedImage = data.getData();
                // Resolves the picked content URI to a file path through MediaStore's DATA column.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                path = cursor.getString(columnIndex);
                Bitmap b1 = BitmapFactory.decodeFile(path, opts);
                // The image is stretched to screen width by 1280 px, so its aspect ratio can
                // change.
                b1 = Bitmap.createScaledBitmap(b1, screenWidth, pictureHeight, true);

                iv.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.INVISIBLE);
                // MATRIX scale type is what lets the transform set by onTouch position the image.
                iv.setScaleType(ScaleType.MATRIX);
                iv.setImageBitmap(b1);

            }
        }
    }

    private void reSetCamera() {
        ivCapture.setAlpha(1f);
        ivCapture.setEnabled(true);
        Log.d("Bitmap", "elseeeeeee");

        surfaceView.setVisibility(View.VISIBLE);
        // Restarts the preview that takePicture stopped.
        mCamera.startPreview();
        iv.setVisibility(View.INVISIBLE);
        Log.d("main", "bitmapTemp");
        alreadyCaptured = false;
    }

    private void refreshGallery(File file) {
        ivCapture.setAlpha(.3f);
        ivCapture.setEnabled(false);
        // Asks the media scanner to index the new file so gallery apps can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        sendBroadcast(mediaScanIntent);
    }

    private void save() {
        ivCapture.setAlpha(0.3f);
        ivCapture.setEnabled(false);

        // Snapshots rl_main as drawn and scales it to screen width by preview height, without
        // filtering.
        bmp = Bitmap.createScaledBitmap(rl_main.getDrawingCache(), screenWidth, surfaceView.getHeight(), false);

        myDir = new File(Environment.getExternalStorageDirectory().toString()
                + "/tempclone");

        myDir.mkdirs();
        Random generator = new Random();

        // The file name uses a random number from 0 to 999, for example Image-42.png. A file with
        // the same name is deleted first, so a repeated number replaces the earlier image.
        int n = generator.nextInt(1000);
        fname = "Image-" + n + ".png";

        Outfile = new File(myDir, fname);

        if (Outfile.exists()) {
            Outfile.delete();
        }
        try {
            resultBitmap = Bitmap.createBitmap(
                    screenWidth,
                    surfaceView.getHeight(),
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas(resultBitmap);
            matrix.postTranslate(0, 20);
            canvas.drawBitmap(bmp, 0, 0, null);
            FileOutputStream out = new FileOutputStream(Outfile);

            // PNG is lossless, so the quality value of 100 has no effect on the output.
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.TITLE, "Grouper");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fname);
            values.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            File f = Outfile.getParentFile();
            String path = f.toString().toLowerCase();
            String name = f.getName().toLowerCase();
            // The bucket ID is the hash of the lowercased folder path and the bucket name is the
            // lowercased folder name, so all saves group under one album.
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
            values.put("_size", Outfile.length());

            CameraActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Turning the cache off discards it, so the next save gets a fresh snapshot.
            rl_main.setDrawingCacheEnabled(false);
            refreshGallery(Outfile);

            // The path is added only after the file is written and registered, so strList holds
            // only files that were saved.
            strList.add(Outfile.getAbsolutePath());

            // Reacts to the capture count reached so far; the case for 4 cancels the timer and
            // opens MainActivity with the paths.
            switch (count) {
                case 1:
                    break;
                case 2:
                    isTimerOn = false;
                    break;
                case 3:
                    isTimerOn = false;
                    break;
                case 4:
                    if (CDT != null) {
                        CDT.cancel();
                    }
                    isTimerOn = false;
                    new AsyncTask<Void, Void, Void>() {
                        ProgressDialog pd;

                        @Override
                        protected void onPreExecute() {
                            pd = new ProgressDialog(CameraActivity.this);
                            @SuppressLint({"NewApi", "LocalSuppress"}) View view = getLayoutInflater()
                                    .inflate(R.layout.custom_progress_dialog, null);
                            pd.show();
                            pd.setContentView(view);
                            pd.setCancelable(false);
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            Intent mainIntent = new Intent(CameraActivity.this, MainActivity.class);
                            mainIntent.putStringArrayListExtra("PicList", strList);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            CameraActivity.this.startActivity(mainIntent);
                            pd.dismiss();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            return null;
                        }
                    }.execute();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This capture was not kept, so it does not count towards the two.
            count--;
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed. This screen is left by starting MainActivity with
        // CLEAR_TOP, which clears this activity when MainActivity is already below it in the task.
        isTimerOn = false;
        previewing = false;
        if (CDT != null) {
            CDT.cancel();
        }

        // Releases any beep player still held and clears the reference.
        if (mp != null) {
            mp.release();
            mp = null;
        }

        if (count < 5) {
            Intent mainIntent = new Intent(CameraActivity.this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(mainIntent);
            ivCapture.setAlpha(0.3f);
            ivCapture.setEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the flip made by the last open. If the surface is recreated after resume, the
        // same facing opens again. For example, flag true opens the back camera and sets flag to
        // false; this sets it back to true, and the back camera opens again.
        flag = !flag;

        ivCapture.setAlpha(0.3f);
        ivCapture.setEnabled(false);

        // Frees the pixel memory of the last snapshot and composed image.
        if (bmp != null) {
            bmp.recycle();
        }
        if (resultBitmap != null) {
            resultBitmap.recycle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause disabled the capture control.
        ivCapture.setAlpha(1f);
        ivCapture.setEnabled(true);
        if (rl != null) {
            // The default name "s0" picks a drawable when no background has been chosen.
            // surfaceCreated reads this field as well.
            name = prefs.getString("name", "s0");
            rl.setBackgroundResource(getResources().getIdentifier(name, "drawable", getPackageName()));
        }
    }


    private void showInstructionDialog() {

        // Marks the dialog as shown. Nothing in the activity resets this flag.
        ispopshow = true;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_popup);
        final ImageView img = dialog.findViewById(R.id.img);
        ImageButton next = dialog.findViewById(R.id.next);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap swaps to the second instruction image. Any later tap closes the
                // dialog, which cannot be dismissed any other way because it is not cancelable.
                if (instructionStep == 0) {
                    instructionStep++;
                    img.setImageBitmap(BitmapFactory.decodeResource(
                            getResources(), R.drawable.setp2));
                } else {
                    dialog.dismiss();
                }
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }


}
