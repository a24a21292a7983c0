/*
 * Stacks two images in one frame and saves the frame as a JPEG. The bitmap in Utils.bit is the
 * background, shown in a FrameLayout sized to its pixels. The crop from Utils.bmp sits on top in
 * imageView2, which gets a touch listener. onCreate resolves the save folder, then Combine sizes
 * the frame and sets both images. Pressing done draws flEditor to a bitmap, writes it to the
 * folder and asks the media scanner to index it. It then opens SaveImageActivity with the file
 * path in the "ImagePath" extra.
 */
package com.caltanix.elevationflycamera.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caltanix.elevationflycamera.ADHelper;
import com.caltanix.elevationflycamera.R;
import com.caltanix.elevationflycamera.rotate.MultiTouchListener_;
import com.caltanix.elevationflycamera.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * EditorActivity
 **/

public class EditorActivity extends AppCompatActivity {

    // Variables
    AppCompatImageView ivDone;
    ImageView ivPhotoImages, imageView2;
    FrameLayout flEditor;
    FrameLayout.LayoutParams params;
    /**
     * Holds the file Uri of the latest save. Because it is static, it stays set after this
     * activity is gone.
     */
    public static Uri mImageUri;
    /**
     * send holds the path of the latest saved file and is passed to SaveImageActivity.
     * applicationName names the save folder and appears in the toast.
     */
    String send, applicationName;
    boolean isImageEffectable = false;
    ProgressDialog progressDialog;
    private File mGalleryFolder;

    /**
     * On Create
     **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        LinearLayout adView = findViewById(R.id.adView);
        adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
        adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ADHelper.showAdMobBanner(5, this, adView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(view -> finish());
        toolbar.setNavigationOnClickListener(view -> finish());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    drawable.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, R.color.colorWhite), BlendMode.SRC_ATOP));
                } else {
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        applicationName = getResources().getString(R.string.app_name);
        // Must run after applicationName is set, since the folder name is built from it.
        mGalleryFolder = createFolders();

        flEditor = findViewById(R.id.flEditor);
        ivPhotoImages = findViewById(R.id.ivPhotoImage);
        imageView2 = findViewById(R.id.imageView2);
        ivDone = findViewById(R.id.ivDone);

        // Touch events on the overlay go to MultiTouchListener_. No listener is set on the
        // background view here.
        imageView2.setOnTouchListener(new MultiTouchListener_());

        ivDone.setOnClickListener(new save());

        // Combine is started only after every view is found, because onPostExecute uses flEditor
        // and both image views.
        new Combine().execute();
    }

    /**
     * ClickListener - save()
     **/

    class save implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // SaveImageActivity is opened only when saveImage reports success. A failed save just
            // shows the error toast and stays on this screen.
            if (saveImage()) {
                Toast.makeText(EditorActivity.this, "Image Saved in " + applicationName, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(EditorActivity.this, SaveImageActivity.class);
                intent.putExtra("ImagePath", send);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "Error in Image Saved ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true only after the JPEG is written and the scan is requested. Any exception along
     * the way makes it return false. This includes the one raised when no folder was found and
     * image is null.
     */
    private boolean saveImage() {
        File image;
        if (mGalleryFolder != null && mGalleryFolder.exists()) {
            // Names are cameff_ followed by the current time in milliseconds. Saves made at
            // different milliseconds get different names.
            image = new File(mGalleryFolder, "cameff_" + System.currentTimeMillis() + ".jpg");
        } else {
            image = null;
        }
        try {
            Bitmap bitmap = getFrameBitmap();
            mImageUri = Uri.parse("file://" + image.getPath());
            send = image.getPath();
            // These fields are set before the write, so they already point at the new file even if
            // writing then fails.
            isImageEffectable = false;
            // The stream is closed even when writing fails.
            try (FileOutputStream outputStream = new FileOutputStream(image)) {
                // Quality 70 of 100 trades some detail for a smaller file. The frame's full pixel
                // size is kept.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                outputStream.flush();
            }
            // The scan makes the new file known to media queries. The callback is null, so nothing
            // waits for it to finish.
            MediaScannerConnection.scanFile(this, new String[]{image.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Renders flEditor, with the background and the overlay wherever it currently sits, through
     * the view drawing cache. The cache is built just before reading and destroyed after, so the
     * result matches the frame at the moment of saving.
     */
    public Bitmap getFrameBitmap() {
        flEditor.postInvalidate();
        flEditor.setDrawingCacheEnabled(true);
        flEditor.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(flEditor.getDrawingCache());
        flEditor.destroyDrawingCache();
        return bitmap;
    }

    /**
     * If the folder is missing and mkdirs fails, saves go to the external storage root.
     * DisplayImageActivity does not list that location.
     */
    private File createFolders() {
        File baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Images");
        File file = new File(baseDir, applicationName);
        if (!file.exists() && !file.mkdirs()) {
            return Environment.getExternalStorageDirectory();
        }
        return file;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed only when it exists and is showing.
        if (!isFinishing() && this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        System.gc();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * AsyncTask - Combine
     **/

    class Combine extends AsyncTask<Void, Void, Void> {

        Bitmap bmp = null;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only reads the static field. The views are touched in onPostExecute, which runs on
            // the main thread.
            bmp = Utils.bit;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // flEditor takes the background's exact pixel size, so a saved JPEG has the same
                // width and height as Utils.bit.
                flEditor.setLayoutParams(new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight()));
                params = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
                ivPhotoImages.setLayoutParams(params);
                // FIT_XY fills the view exactly. Since the view already matches the bitmap's size,
                // the image is not stretched.
                ivPhotoImages.setScaleType(ImageView.ScaleType.FIT_XY);

                ivPhotoImages.setImageBitmap(bmp);
                imageView2.setImageBitmap(Utils.bmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
