/*
 * Loads one photo into a crop view, lets the user turn and flip it, and passes the cropped area on
 * to the editor screen. onCreate chooses the source. It uses the Uri in Utils.selectedImageUri if
 * one is set, or else a temp file named by BackgroundActivity. If that file gives no bitmap, it
 * falls back to BackgroundActivity.b. The working image lives in the field bmp. Each rotate or
 * flip replaces it with a new bitmap and reloads the crop view. The done button stores the crop in
 * Utils.bmp, which EditorActivity reads as its overlay.
 */
package com.caltanix.elevationflycamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.edmodo.cropper.CropImageView;
import com.caltanix.elevationflycamera.ADHelper;
import com.caltanix.elevationflycamera.R;
import com.caltanix.elevationflycamera.utils.AdjustBitmap;
import com.caltanix.elevationflycamera.utils.Utils;

import java.io.File;
import java.io.IOException;

public class CropImageActivity extends AppCompatActivity {

    // Variables
    CropImageView cropImageView;
    ImageView rotate, vflip, hflip;
    Uri selectedImageUri;
    /**
     * The working image. Every control swaps in a new bitmap instead of drawing into this one, and
     * cropImageView is given the new one each time.
     */
    Bitmap bmp;
    AppCompatImageView ivDone;
    /**
     * Read once in onCreate and passed as size bounds to the AdjustBitmap decode calls.
     */
    int screenWidth, screenHeight;

    // Device Internal / External
    private File mTemp;

    /**
     * On Create
     **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropimage);

        LinearLayout adView = findViewById(R.id.adView);
        // The banner area is kept at least one eleventh of the screen height. For example, a 2200
        // px tall screen gives a minimum of 200 px.
        adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
        adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ADHelper.showAdMobBanner(3, this, adView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null) {
                // BlendModeColorFilter exists only from API 29 (Q). Older versions use the
                // PorterDuff overload instead. Both tint the back arrow white.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    drawable.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, R.color.colorWhite), BlendMode.SRC_ATOP));
                } else {
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        ivDone = findViewById(R.id.ivDone);

        cropImageView = findViewById(R.id.cropImageView);
        rotate = findViewById(R.id.rotate);
        vflip = findViewById(R.id.vflip);
        hflip = findViewById(R.id.hflip);

        // device Screen Info
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Checking if Image is Camera / Gallery
        if (Utils.selectedImageUri != null) {
            selectedImageUri = Utils.selectedImageUri;
            try {
                // The Uri path passes only the screen height as a bound. An IOException here
                // leaves bmp null, and the check below then closes the screen.
                bmp = AdjustBitmap.getCorrectlyOrientedImage(getApplicationContext(), selectedImageUri, screenHeight);
                if (bmp != null) {
                    // copy with mutable set to true gives an ARGB_8888 bitmap, whatever config the
                    // decoder produced.
                    bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The temp file is looked up at the external storage root when
            // BackgroundActivity.DEVICE_STATE says media is mounted, and in app-private storage
            // otherwise.
            if (Environment.MEDIA_MOUNTED.equals(BackgroundActivity.DEVICE_STATE)) {
                mTemp = new File(Environment.getExternalStorageDirectory(), BackgroundActivity.TEMP_FILE_Name);
            } else {
                mTemp = new File(getFilesDir(), BackgroundActivity.TEMP_FILE_Name);
            }
            // Height and width are passed in that order. The result is then turned to match the
            // file's own orientation before use.
            bmp = AdjustBitmap.decodeFile(mTemp, screenHeight, screenWidth);
            bmp = AdjustBitmap.adjustImageOrientation(mTemp, bmp);
            if (bmp != null) {
                bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                bmp = BackgroundActivity.b;
                // The fallback bitmap is forced to 500 by 600 px without keeping its aspect ratio.
                // Filter false gives nearest-pixel scaling.
                bmp = Bitmap.createScaledBitmap(bmp, 500, 600, false);
            }
        }

        // A photo that can't be read or decoded leaves nothing to crop.
        if (bmp == null) {
            Toast.makeText(this, "Image could not be loaded", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cropImageView.setImageBitmap(bmp);

        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCroppedImage returns only the area inside the crop frame. It reaches
                // EditorActivity through the static Utils.bmp, not through the intent.
                Utils.bmp = cropImageView.getCroppedImage();
                Intent intent = new Intent(CropImageActivity.this, EditorActivity.class);
                startActivity(intent);
            }
        });

        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each control turns or flips the image as shown and keeps the result in bmp, so
                // earlier turns and flips stay. After four clicks the image is upright again.
                bmp = rotate(bmp, -90);
                cropImageView.setImageBitmap(bmp);
            }
        });

        vflip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Matrix matrix = new Matrix();
                // A second click flips the image back.
                matrix.preScale(1.0f, -1.0f);
                // The source rectangle is the whole bitmap. Scaling y by -1 mirrors it top to
                // bottom, and the width and height stay the same.
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                cropImageView.setImageBitmap(bmp);
            }
        });
        hflip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Matrix matrix = new Matrix();
                // Scaling x by -1 mirrors left to right. As with the vertical flip, two clicks
                // restore the original.
                matrix.preScale(-1.0f, 1.0f);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                cropImageView.setImageBitmap(bmp);
            }
        });
    }

    /**
     * Returns a new bitmap turned by degrees and leaves bitmapSrc unchanged. With filter set to
     * true, angles that are not multiples of 90 are smoothed.
     */
    public static Bitmap rotate(Bitmap bitmapSrc, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A -90 turn swaps the sides. For example, a 400x300 bitmap comes back 300x400, so the
        // crop view is reset to the new shape.
        return Bitmap.createBitmap(bitmapSrc, 0, 0, bitmapSrc.getWidth(), bitmapSrc.getHeight(), matrix, true);
    }
}
