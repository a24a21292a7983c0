/*
 * Shows the files in the folder EditorActivity saves to, one ViewPager page each. It decodes all
 * of them up front in onCreate and opens at the page given by the "pos" extra. bit and strPath are
 * filled in the same reversed order. Page i shows bit[i], and share and delete act on strPath[i]
 * for the current item. Deleting removes the file and recreates the activity, which lists the
 * folder again from scratch.
 */
package com.caltanix.elevationflycamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caltanix.elevationflycamera.ADHelper;
import com.caltanix.elevationflycamera.R;
import com.caltanix.elevationflycamera.utils.AdjustBitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows every file in the folder the app saves to (DCIM/Images/<app name>) as a swipeable page,
 * and shares or deletes the current page.
 */
public class DisplayImageActivity extends AppCompatActivity {

    ViewPager pager;
    ImagePagerAdapter pageradapter;
    String[] fileNames;
    /**
     * Starts empty, so the page loop below builds no views when the folder is missing.
     */
    Bitmap[] bit = new Bitmap[0];
    int photoCount;
    File path;
    String[] strPath;
    /**
     * loadedCount is the next free slot in bit and strPath. index walks the folder listing
     * backwards.
     */
    int pos = 0, loadedCount = 0, index;

    /**
     * On Create
     **/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_displayimage);

        LinearLayout adView = findViewById(R.id.adView);
        adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
        adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ADHelper.showAdMobBanner(4, this, adView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Both a tap anywhere on the toolbar and the back arrow close the screen.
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

        pager = findViewById(R.id.pager);

        // pos indexes the reversed list, so 0 is the last name in the folder listing.
        // setCurrentItem clamps a value past the last page to that page.
        pos = getIntent().getIntExtra("pos", 0);
        // This is the DCIM/Images/<app name> folder that EditorActivity's createFolders makes and
        // saves into.
        path = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Images"), getResources().getString(R.string.app_name));
        if (path.exists()) {
            // list returns plain names in no guaranteed order, so "newest" holds only as far as
            // the listing order does.
            fileNames = path.list();
            // A folder that can't be listed, e.g. without the right to read storage, shows no
            // pages.
            if (fileNames == null) {
                fileNames = new String[0];
            }
            photoCount = fileNames.length;
            // Both arrays are sized to the full listing, and every entry is filled, so none are
            // left null by the loop itself.
            bit = new Bitmap[fileNames.length];
            strPath = new String[fileNames.length];
            if (fileNames.length > 0) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // newest files last in the listing are shown first
                for (index = fileNames.length - 1; index >= 0; index--) {
                    // Every file is held in memory at once, so each is sampled down to fit the
                    // screen. decodeFile returns null for a file it can't decode. That page is
                    // then an ImageView with no image.
                    bit[loadedCount] = AdjustBitmap.decodeFile(new File(path, fileNames[index]), metrics.heightPixels, metrics.widthPixels);
                    // loadedCount counts up while index counts down. For a listing of a, b, c,
                    // slot 0 holds c, slot 1 holds b and slot 2 holds a.
                    strPath[loadedCount] = path.getPath() + "/" + fileNames[index];
                    loadedCount++;
                }
            }
        }

        List<ImageView> images = new ArrayList<>();
        // One view is made per slot in bit, including slots whose decode gave null, so page
        // numbers line up with strPath.
        for (int i = 0; i <= bit.length - 1; ++i) {
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bit[i]);
            images.add(imageView);
        }

        pageradapter = new ImagePagerAdapter(images);
        pager.setAdapter(pageradapter);
        pager.setCurrentItem(pos);

        AppCompatImageView ivShare = findViewById(R.id.ivShare);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no pages there is no picture to share.
                if (pageradapter.getCount() == 0) {
                    return;
                }
                // The parts are joined with no spaces added. my_url is followed directly by the
                // package name.
                String shareMessage = "Download:-" + getResources().getString(R.string.app_name) + "From This Link:-" + getResources().getString(R.string.my_url) + getPackageName();
                Intent share = new Intent(Intent.ACTION_SEND);
                // The authority is the package name plus ".provider". getUriForFile throws
                // IllegalArgumentException for a file outside the paths configured for that
                // authority.
                Uri imageUri = FileProvider.getUriForFile(DisplayImageActivity.this, DisplayImageActivity.this.getApplicationContext().getPackageName() + ".provider", new File(strPath[pager.getCurrentItem()]));
                share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                share.setType("text/plain");
                share.setType("image/jpeg");
                // The stream Uri is sent together with the text. The MIME type is whatever the
                // last setType call set.
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(share, "Share image using"));
            }
        });

        AppCompatImageView ivDelete = findViewById(R.id.ivDelete);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageradapter.getCount() == 0) {
                    return;
                }
                // The screen is built again from the folder, without the deleted file.
                new File(strPath[pager.getCurrentItem()]).delete();
                // recreate runs onCreate again, so pos comes from the original intent and every
                // file is decoded again.
                recreate();
            }
        });

    }

    /**
     * ImagePagerAdapter
     **/

    public static class ImagePagerAdapter extends PagerAdapter {
        /**
         * The views are built by the activity. The adapter only adds them to the pager and removes
         * them, and never creates one.
         */
        private List<ImageView> images;

        public ImagePagerAdapter(List<ImageView> images) {
            this.images = images;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key, so an identity check is
            // enough.
            return view == o;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = images.get(position);
            // Adding the view here is allowed because destroyItem always removes it first, so it
            // never has two parents.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is kept in the list, so instantiateItem can add the same view back when the
            // user swipes back to its page.
            container.removeView(images.get(position));
        }
    }
}
