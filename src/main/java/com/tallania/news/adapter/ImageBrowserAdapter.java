/*
 * Pages through a list of image URLs, one zoomable image per page, and inflates each page when the
 * pager asks for it. The image is loaded by ImageUtils.loadImage, which is given the page's
 * progress bar. The page view itself serves as the pager's key object, and destroyItem removes it
 * again.
 */
package com.tallania.news.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ImageUtils;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserAdapter extends PagerAdapter {
	private Activity activity;
	private List<String> urls;

	public ImageBrowserAdapter(Activity activity, List<String> urls) {
		this.activity = activity;
		this.urls = urls;
	}

	public View createPage(ViewGroup container, int position) {
		View view = View.inflate(activity, R.layout.item_image_browser, null);
		PhotoView photoView = (PhotoView) view.findViewById(R.id.pv_show_image);
		ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.img_loading);
		String url = urls.get(position);

		PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(photoView);
		photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		photoViewAttacher.setScale(1.0f);

		// The attacher is configured before the load starts and is passed in with the progress
		// bar.
		ImageUtils.loadImage(activity, photoView, url, photoViewAttacher, progressBar);

		// PagerAdapter requires instantiateItem to add the page to the container itself. The
		// returned view is then matched by identity in isViewFromObject.
		container.addView(view);
		photoView.setClickable(true);
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Toast.makeText(activity, "dianji", Toast.LENGTH_SHORT).show();
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This cast relies on the key object being the page view returned by createPage.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// The list is held by reference, so the page count tracks whatever the caller's list holds
		// now.
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPage(container, position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
