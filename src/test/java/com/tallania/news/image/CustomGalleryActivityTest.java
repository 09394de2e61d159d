/*
 * A fake pictures provider registered under the "media" authority supplies four rows, so the photo
 * picker can be driven end to end. The upload screen in mode 1 opens the gallery when its image
 * view is tapped. Every tile of the gallery grid is then tapped. The test expects the last tap to
 * be refused with the max-photos toast, the OK label to read 3 of the limit, and the result to
 * carry the three chosen paths in grid order.
 */
package com.tallania.news.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.tallania.news.PhotoUploadActivity;
import com.tallania.news.TestSupport;
import com.tallania.news.fengjie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomGalleryActivityTest {

	/** The device's pictures as MediaStore lists them (the gallery lists them newest first). */
	public static class Pictures extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			// Builds four rows, p1 to p4 with _id 1 to 4. Projection aside, the query ignores its
			// selection and order, so every query gets the same rows.
			for (int i = 1; i <= 4; i++) {
				c.newRow().add("_data", "/sdcard/DCIM/p" + i + ".jpg").add("orientation", 0).add("_id", i);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void multiSelectStopsAtPhotoLimit() {
		Robolectric.buildContentProvider(Pictures.class).create("media");
		Activity post = Robolectric.buildActivity(PhotoUploadActivity.class,
				new Intent().putExtra("mode", 1)).setup().get();
		TestSupport.idleUntil(() -> post.findViewById(R.id.fiv) != null);
		post.findViewById(R.id.fiv).performClick();
		// The tap must have started the gallery. That intent is reused below to build it, so the
		// extras it carries reach the gallery unchanged.
		Intent open = shadowOf(post).getNextStartedActivity();
		assertEquals(0, open.getIntExtra("index", -1));

		CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, open).setup().get();
		GridView grid = gallery.findViewById(R.id.gridGallery);
		// Polls until the grid has one child view per provider row, so the taps below reach all
		// four tiles.
		TestSupport.idleUntil(() -> grid.getChildCount() == 4);
		// Taps the select mark of each tile in grid order. Three are accepted; the fourth raises
		// the limit toast and stays unselected.
		for (int i = 0; i < 4; i++) {
			grid.getChildAt(i).findViewById(R.id.imgQueueMultiSelected).performClick();
		}
		assertEquals(gallery.getString(R.string.e_max_photos), ShadowToast.getTextOfLatestToast());
		View ok = gallery.findViewById(R.id.btnGalleryOk);
		assertEquals("确定(3/" + PhotoUploadActivity.maxPhotos + ")", ((android.widget.TextView) ok).getText().toString());
		ok.performClick();
		// The grid lists newest first, so its first three tiles are p4, p3 and p2. The refused tap
		// was on p1, which is why p1 is absent.
		assertArrayEquals(new String[] { "/sdcard/DCIM/p4.jpg", "/sdcard/DCIM/p3.jpg", "/sdcard/DCIM/p2.jpg" },
				shadowOf(gallery).getResultIntent().getStringArrayExtra("key_path"));
	}
}
