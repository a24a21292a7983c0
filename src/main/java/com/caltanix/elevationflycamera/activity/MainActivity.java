/*
 * Home screen: it shows a banner and a toolbar, and each of its three image controls starts one
 * screen. Those screens are the levitation camera (CameraActivity), the background picker for
 * cut-and-place (BackgroundActivity) and the saved-photo list (DisplayImageActivity). The screens
 * it opens are stacked on top of it, so going back from any of them returns here.
 */
package com.caltanix.elevationflycamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.caltanix.elevationflycamera.ADHelper;
import com.caltanix.elevationflycamera.R;

/**
 * Home screen: opens the levitation shot, the cut-and-place editor and the saved photos.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout adView = findViewById(R.id.adView);
        // Same banner sizing as the other screens: at least one eleventh of the display height,
        // anchored at the bottom centre.
        adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
        adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ADHelper.showAdMobBanner(1, this, adView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Unlike the inner screens, this toolbar keeps its title and has no up arrow, because
        // nothing comes before this screen.
        setSupportActionBar(toolbar);

        findViewById(R.id.ivLevitate).setOnClickListener(this);
        findViewById(R.id.ivCutPaste).setOnClickListener(this);
        findViewById(R.id.ivMyPhotos).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLevitate:
                startActivity(new Intent(this, CameraActivity.class));
                break;
            case R.id.ivCutPaste:
                startActivity(new Intent(this, BackgroundActivity.class));
                break;
            case R.id.ivMyPhotos:
                startActivity(new Intent(this, DisplayImageActivity.class));
                break;
        }
    }
}
