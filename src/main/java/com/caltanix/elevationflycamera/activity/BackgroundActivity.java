/*
 * Lets the user pick a background picture from the media store, then the photo to cut out, taken
 * from the gallery or the camera, and sends that photo to CropImageActivity. Each pick is started
 * with its own request code, and onActivityResult branches on that code. A background is decoded
 * to the screen width, shown, and stored both in b and in Utils.bit; only then are the gallery and
 * camera controls made visible. A gallery pick stores its Uri in Utils.selectedImageUri. A camera
 * pick clears that Uri and leaves the photo in a temp file whose folder depends on DEVICE_STATE,
 * which is captured in onCreate.
 */
package com.caltanix.elevationflycamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.caltanix.elevationflycamera.ADHelper;
import com.caltanix.elevationflycamera.R;
import com.caltanix.elevationflycamera.utils.AdjustBitmap;
import com.caltanix.elevationflycamera.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Chooses the background from the gallery, then the photo to cut out from the gallery or the
 * camera, and opens CropImageActivity.
 */
public class BackgroundActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The external storage state when this screen opened; CropImageActivity looks for the camera's
     * temp file on external storage only when it is mounted.
     */
    public static String DEVICE_STATE;
    public static final String TEMP_FILE_Name = Utils.TEMP_FILE_NAME;
    /**
     * The chosen background, also held in Utils.bit for EditorActivity.
     */
    public static Bitmap b;

    /**
     * Request codes that tell the three picks apart when their results come back in
     * onActivityResult.
     */
    static final int BACKGROUND = 1, GALLERY = 2, CAMERA = 3;
    ImageView ivBackground, ivGallery, ivCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);

        LinearLayout adView = findViewById(R.id.adView);
        // The banner area gets at least one eleventh of the screen height; for example, a
        // 2200-pixel-tall screen gives 200 pixels.
        adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
        adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ADHelper.showAdMobBanner(7, this, adView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The toolbar's arrow closes this screen and returns to the one that opened it.
        toolbar.setNavigationOnClickListener(view -> finish());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Read once, at creation; the camera branch below and CropImageActivity both test this
        // value, so they agree on the temp file's folder.
        DEVICE_STATE = Environment.getExternalStorageState();

        ivBackground = findViewById(R.id.ivBackground);
        ivGallery = findViewById(R.id.ivGallery);
        ivCamera = findViewById(R.id.ivCamera);
        findViewById(R.id.ivChooseBackground).setOnClickListener(this);
        ivGallery.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivChooseBackground:
                // Gallery and background picks use the same pick intent; only the request code
                // separates their results.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), BACKGROUND);
                break;
            case R.id.ivGallery:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
                break;
            case R.id.ivCamera:
                // The camera app writes the photo to the same file that CropImageActivity reads.
                File temp;
                // With mounted external storage the file goes in its root; otherwise it goes in
                // this app's private files folder.
                if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
                    temp = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
                } else {
                    temp = new File(getFilesDir(), TEMP_FILE_Name);
                }
                // The camera app gets a content Uri from the FileProvider whose authority is the
                // package name plus ".provider", not a raw file path.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", temp);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Without this write grant, the camera app could not store the photo through the
                // Uri.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, CAMERA);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick changes nothing, so an earlier background and the controls'
        // visibility stay as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case BACKGROUND:
                try {
                    // Bounded by the screen width, so the editor's frame fits on the screen.
                    b = AdjustBitmap.getCorrectlyOrientedImage(this, data.getData(), getResources().getDisplayMetrics().widthPixels);
                    // Both fields hold the same bitmap, not a copy.
                    Utils.bit = b;
                    ivBackground.setImageBitmap(b);
                    ivGallery.setVisibility(View.VISIBLE);
                    ivCamera.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case GALLERY:
                Utils.selectedImageUri = data.getData();
                startActivity(new Intent(this, CropImageActivity.class));
                break;
            case CAMERA:
                // Clearing the Uri keeps an earlier gallery pick from being reused; the crop
                // screen then reads the camera's temp file.
                Utils.selectedImageUri = null;
                startActivity(new Intent(this, CropImageActivity.class));
                break;
        }
    }
}
