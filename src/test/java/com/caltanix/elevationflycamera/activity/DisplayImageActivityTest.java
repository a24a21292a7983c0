/*
 * Checks the saved-pictures viewer. Pictures written into the DCIM Images/FloatFrame folder become
 * pager pages. The share control offers the page on screen through a content URI. The delete
 * control removes that page's file at once, and removes its page once the main looper has run. A
 * second test covers a folder that is absent or can't be listed: the pager has no pages, and
 * neither control starts an activity. Each test writes its files before the activity is built, so
 * the page count at setup shows the folder's contents.
 */
package com.caltanix.elevationflycamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.caltanix.elevationflycamera.Pictures;
import com.caltanix.elevationflycamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayImageActivityTest {

    /**
     * Counts the pages through the pager's adapter. Both tests call it with no pictures too, so
     * they rely on the activity setting an adapter even for an empty folder.
     */
    private static int pages(DisplayImageActivity display) {
        return ((ViewPager) display.findViewById(R.id.pager)).getAdapter().getCount();
    }

    @Test
    public void savedPicturesArePagesToShareAndDelete() throws Exception {
        // FileProvider keeps the roots it found in a static cache, stale in a new test's folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // As on a device, DCIM lies in external storage (Robolectric keeps the two apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // This is the folder the editor and eraser tests expect saved frames in, so these files
        // stand in for earlier saves.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Images/FloatFrame");
        // The colour ints give the two files distinct names, such as cameff_-65536.jpg for red.
        // Each picture is 640 x 40.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            Pictures.write(new File(folder, "cameff_" + color + ".jpg"), Pictures.halves(640, 40, color, color));
        }
        ActivityController<DisplayImageActivity> controller = Robolectric.buildActivity(DisplayImageActivity.class).setup();
        DisplayImageActivity display = controller.get();
        assertEquals(2, pages(display));
        // Pictures wider than the screen are held sampled down to it.
        assertEquals(320, display.bit[0].getWidth());
        // Keeps the file behind the current page, because the share and delete controls act on
        // that page.
        File shown = new File(display.strPath[((ViewPager) display.findViewById(R.id.pager)).getCurrentItem()]);

        display.findViewById(R.id.ivShare).performClick();
        // getNextStartedActivity takes the intent off the queue. The share request is then read
        // from inside the chooser that wraps it.
        Intent chooser = shadowOf(display).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.caltanix.elevationflycamera.provider", stream.getAuthority());
        // The URI names the file through the provider's authority rather than as a file path. Its
        // path still ends in the folder and the shown file's name.
        assertTrue(stream.getPath().endsWith("/DCIM/Images/FloatFrame/" + shown.getName()));

        // Delete removes the file as soon as it is clicked. The pager only drops to one page after
        // the main looper runs what the click posted.
        display.findViewById(R.id.ivDelete).performClick();
        assertFalse(shown.exists());
        assertEquals(1, folder.list().length);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages(controller.get()));
    }

    @Test
    public void opensWithNoPagesBeforeTheFirstSaveOrWhenTheFolderCantBeListed() throws Exception {
        // In a fresh test the folder doesn't exist yet, so there is nothing to page through.
        DisplayImageActivity display = Robolectric.buildActivity(DisplayImageActivity.class).setup().get();
        assertEquals(0, pages(display));
        display.findViewById(R.id.ivShare).performClick();
        display.findViewById(R.id.ivDelete).performClick();
        // With no page, neither share nor delete starts an activity.
        assertNull(shadowOf(display).getNextStartedActivity());

        // A file where the folder should be can't be listed, as a folder without the right to read it.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Images/FloatFrame");
        // mkdirs makes DCIM/Images, so that createNewFile can put a plain file where FloatFrame
        // should be.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        assertEquals(0, pages(Robolectric.buildActivity(DisplayImageActivity.class).setup().get()));
    }
}
