/*
 * Lets the user edit one picture on a CutView drawing surface while a second picture is shown in
 * an ImageView, then saves the editor frame as a JPEG. onCreate takes two file paths from the
 * launching intent, decodes both pictures and wires the undo, redo, brush-size and done controls
 * to the CutView. On done, the R.id.fleditor frame is captured through its drawing cache and
 * written into a folder that createFolders picked once in onCreate. The saved path is then handed
 * to SaveImageActivity. The folder name comes from applicationName, so that field must be set
 * before createFolders runs.
 */
package com.caltanix.elevationflycamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caltanix.elevationflycamera.ADHelper;
import com.caltanix.elevationflycamera.R;
import com.caltanix.elevationflycamera.utils.CutView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class EraseActivity extends AppCompatActivity {
    CutView drawView;
    FrameLayout fram;
    LinearLayout llDraw;
    ImageView image;
    /**
     * Bit1 and Bit2 hold the decoded files; bmp and bmp2 start as the same objects and are then
     * replaced by what bitmapResize returns.
     */
    Bitmap bmp, Bit1, Bit2, bmp2;
    Uri mImageUri;
    int screenWidth, screenHeight;
    boolean isImageEffectable = false;
    private File mGalleryFolder;
    String applicationName;
    ArrayList<String> picpath = new ArrayList<>();
    RelativeLayout rel;
    AppCompatImageView undo, redo, done, brush;
    SeekBar strokeSeekBar;
    LinearLayout lay_seek;
    /**
     * Last stroke size from the seek bar; it stays 0 until the bar is moved.
     */
    int progressStroke = 0;
    /**
     * Path of the last saved file, set by saveImage and passed to SaveImageActivity as the
     * ImagePath extra.
     */
    String send1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LinearLayout adViewContainer = findViewById(R.id.adView);
        // Reserves one eleventh of the screen height for the banner, e.g. a 2200 px tall screen
        // gives a 200 px minimum.
        int height = (getResources().getDisplayMetrics().heightPixels) / 11;
        adViewContainer.setMinimumHeight(height);
        adViewContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ADHelper.showAdMobBanner(6,EraseActivity.this,adViewContainer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Tapping anywhere on the toolbar closes the activity, not only its navigation icon.
        toolbar.setOnClickListener(v -> finish());
        toolbar.setNavigationOnClickListener(v ->
        {
            finish();
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null) {
                // BlendModeColorFilter needs API 29; older versions use the PorterDuff overload,
                // and both tint the up arrow white with SRC_ATOP.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    upArrow.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this, R.color.colorWhite), BlendMode.SRC_ATOP));
                } else {
                    upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        // Must run before createFolders, which uses applicationName as the folder name.
        applicationName = getResources().getString(R.string.app_name);
        mGalleryFolder = createFolders();
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        Intent intent = getIntent();
        // The intent must carry a PicList with at least two paths, or these lines throw;
        // decodeFile gives null for an unreadable file, which then fails at the resize below.
        picpath = intent.getStringArrayListExtra("PicList");
        Bit1 = BitmapFactory.decodeFile(picpath.get(0).trim());
        Bit2 = BitmapFactory.decodeFile(picpath.get(1).trim());
        bmp = Bit1;
        bmp2 = Bit2;
        fram = findViewById(R.id.fleditor);
        strokeSeekBar = findViewById(R.id.seek_strok);
        lay_seek = findViewById(R.id.ll_seekbar);
        brush = findViewById(R.id.brush);
        redo = findViewById(R.id.redo);
        done = findViewById(R.id.ok);
        undo = findViewById(R.id.undo);
        llDraw = findViewById(R.id.llDraw);
        image = findViewById(R.id.image);
        rel = findViewById(R.id.rel1);
        // The bitmap's own size is passed as the limit, so the aspect-ratio math keeps its
        // dimensions: a 400x300 image gives new_height 300*400/400 = 300, so the result is still
        // 400x300.
        bmp = bitmapResize(bmp, bmp.getWidth(), bmp.getHeight());
        bmp2 = bitmapResize(bmp2, bmp2.getWidth(), bmp2.getHeight());
        // Both the ImageView and the CutView take the second bitmap's pixel size, so the two views
        // match.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bmp2.getWidth(), bmp2.getHeight());
        drawView = new CutView(this, Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), false),
                bmp2.getWidth(), bmp2.getHeight());
        image.setLayoutParams(layoutParams);
        image.setImageBitmap(bmp2);
        llDraw.addView(drawView);
        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawView.doRedo();
            }
        });
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawView.doUndo();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Touch input to the CutView is switched off before the frame is captured, and
                // nothing in this activity switches it back on, even when saving fails.
                drawView.setTouch(false);
                if (saveImage()) {
                    Toast.makeText(EraseActivity.this, "Image Saved in " + applicationName, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(EraseActivity.this, SaveImageActivity.class);
                    intent.putExtra("ImagePath", send1);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Error in Image Saved ", Toast.LENGTH_SHORT).show();
                }
            }
        });
        brush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lay_seek.getVisibility() == View.GONE) {
                    lay_seek.setVisibility(View.VISIBLE);
                } else {
                    lay_seek.setVisibility(View.GONE);
                }
            }
        });
        strokeSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
    }

    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // The offset of 10 means progress 0 still gives a stroke of 10; the second value is
            // half of it with integer division, e.g. progress 21 gives 31 and 15.
            progressStroke = i + 10;
            drawView.setStroke(progressStroke, progressStroke / 2);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Applies the last value again when the drag ends.
            drawView.setStroke(progressStroke, progressStroke / 2);
        }
    }

    private boolean saveImage() {
        File imageFile = null;
        // If the folder is null or missing, imageFile stays null, getPath throws inside the try,
        // and the method returns false.
        if (mGalleryFolder != null && mGalleryFolder.exists()) {

            // The millisecond timestamp gives each save a new name unless two saves fall in the
            // same millisecond.
            String name = "cameff_" + System.currentTimeMillis() + ".jpg";

            imageFile = new File(mGalleryFolder, name);
        }
        try {
            Bitmap b = getFrameBitmap();
            mImageUri = Uri.parse("file://" + imageFile.getPath());
            send1 = imageFile.getPath();
            isImageEffectable = false;
            // The stream is closed even when writing fails.
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                // Written as JPEG at quality 70; JPEG has no alpha channel, so any transparency in
                // the capture is not kept.
                b.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
            }
            // Asks the media scanner to index the new file so gallery apps can list it; no
            // completion callback is passed.
            MediaScannerConnection.scanFile(this, new String[]{imageFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    public Bitmap getFrameBitmap() {
        // postInvalidate only schedules a redraw, so the cache built next holds the frame as it is
        // drawn at this moment.
        fram.postInvalidate();
        fram.setDrawingCacheEnabled(true);
        fram.buildDrawingCache();
        // The result bitmap is made from the cache before destroyDrawingCache releases it.
        Bitmap bitmap = Bitmap.createBitmap(fram.getDrawingCache());
        fram.destroyDrawingCache();
        return bitmap;
    }

    private File createFolders() {
        // Target is DCIM/Images/<app name> on shared external storage.
        File baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Images");

        File aviaryFolder = new File(baseDir, applicationName);
        if (aviaryFolder.exists()) {
            return aviaryFolder;
        }
        if (aviaryFolder.mkdirs()) {
            return aviaryFolder;
        }

        // If the folder can neither be found nor created, files go to the root of external storage
        // instead.
        return Environment.getExternalStorageDirectory();
    }

    // Scales the bitmap to fit within maxWidth x maxHeight, keeping its aspect ratio.
    public Bitmap bitmapResize(Bitmap input_bitmap, int maxWidth, int maxHeight) {
        int width = input_bitmap.getWidth();
        int height = input_bitmap.getHeight();
        Bitmap out_bitmap = null;
        // For a landscape or square image the width limit is applied first: 800x600 into 1000x500
        // gives new_height 750, which is too tall, so maxWidth becomes 1000*500/750 = 666 and the
        // output is 666x500.
        if (width >= height) {
            int new_height = (height * maxWidth) / width;
            if (new_height > maxHeight) {
                maxWidth = (maxWidth * maxHeight) / new_height;
            } else {
                maxHeight = new_height;
            }
        } else {
            // Portrait images follow the same steps with the roles swapped, fitting the height
            // first.
            int new_width = (width * maxHeight) / height;
            if (new_width > maxWidth) {
                maxHeight = (maxHeight * maxWidth) / new_width;
            } else {
                maxWidth = new_width;
            }
        }
        // Integer division rounds the scaled side down, and the true flag turns on filtering for
        // smoother scaling.
        out_bitmap = Bitmap.createScaledBitmap(input_bitmap, maxWidth, maxHeight, true);
        return out_bitmap;
    }

}
