/*
 * Shows the image file whose path arrives in the "ImagePath" extra, under a banner and a toolbar
 * whose arrow closes the screen. The file is decoded at full size on the main thread in onCreate,
 * and nothing is kept after that.
 */
package com.caltanix.elevationflycamera.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.caltanix.elevationflycamera.ADHelper;
import com.caltanix.elevationflycamera.R;

/**
 * Shows the picture that EditorActivity or EraseActivity saved at the "ImagePath" extra.
 */
public class SaveImageActivity extends AppCompatActivity {

    ImageView ivImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saveimage);

        LinearLayout adView = findViewById(R.id.adView);
        adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
        adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ADHelper.showAdMobBanner(8, this, adView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // An empty title leaves only the back arrow on the toolbar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ivImage = findViewById(R.id.ivImage);
        // BitmapFactory.decodeFile returns null for a file that is missing or not an image, which
        // leaves the view empty instead of failing.
        ivImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("ImagePath")));
    }
}
