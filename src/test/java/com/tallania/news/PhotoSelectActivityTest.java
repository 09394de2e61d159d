/*
 * Opens PhotoSelectActivity with a one-picture list from a plain host activity and checks that the
 * pager shows the picture, which is loaded asynchronously.
 */
package com.tallania.news;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.tallania.news.fengjie.R;
import com.tallania.news.image.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityTest {

    @Test
    public void previewShowsPickedImage() {
        ImageItem item = new ImageItem();
        // The path is relative to the working directory, and it names a PNG from the stub server's
        // data.
        item.path = new File("stubs/server/data/www/img/blue.png").getAbsolutePath();
        ArrayList<ImageItem> photos = new ArrayList<ImageItem>();
        photos.add(item);
        Activity gallery = Robolectric.setupActivity(Activity.class);
        PhotoSelectActivity.start(gallery, photos, 0, 0);

        PhotoSelectActivity preview = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        // The page and its drawable both appear after background loading, so the test waits for
        // the single child to have an image.
        TestSupport.idleUntil(() -> pager.getChildCount() == 1
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable());
    }
}
