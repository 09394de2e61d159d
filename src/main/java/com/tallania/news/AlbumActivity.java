/*
 * The photo album of a type-2 item: one getalbum request for the item's images, shown one per page
 * in a zoomable pager (ImageBrowserAdapter) with the page's title and its place ("2/4").
 */
package com.tallania.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.tallania.news.adapter.ImageBrowserAdapter;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.ApiUrls;
import com.tallania.news.helper.AppUtils;
import com.tallania.news.helper.HttpTask;
import com.tallania.news.helper.ResponseParser;
import com.tallania.news.model.News;

import org.fenvedor.library.http.NetworkUtil;

import java.util.ArrayList;

public class AlbumActivity extends AppCompatActivity implements HttpTask.HttpCallback,
		ViewPager.OnPageChangeListener {

	/**
	 * The item passed by start. Its id and type build the getalbum URL, and its title shows until
	 * a page is selected.
	 */
	private News news;
	/**
	 * The last successful result, one News per page. onPageSelected indexes it, so it must match
	 * the pager adapter's URL list position for position.
	 */
	private ArrayList<News> photos = new ArrayList<News>();

	private ViewPager viewPager;
	private TextView titleView;
	private TextView indexView;
	private View loadingView;
	private View reloadLayout;
	private TextView reloadText;

	/**
	 * Puts the News in the "news" extra as a Parcelable. The slide transition is applied only when
	 * the caller is a FragmentActivity.
	 */
	public static void start(Context context, News news) {
		Intent intent = new Intent(context, AlbumActivity.class);
		intent.putExtra("news", news);
		context.startActivity(intent);
		if (context instanceof FragmentActivity) {
			((FragmentActivity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		news = getIntent().getParcelableExtra("news");

		viewPager = (ViewPager) findViewById(R.id.pager);
		titleView = (TextView) findViewById(R.id.title);
		indexView = (TextView) findViewById(R.id.album_index);
		loadingView = findViewById(R.id.list_loading_view);
		reloadLayout = findViewById(R.id.reload_layout);
		reloadText = (TextView) findViewById(R.id.reload_tv);
		viewPager.setOnPageChangeListener(this);
		titleView.setText(news.getTitle());

		findViewById(R.id.titlebar_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.reload_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry requests again only when a network is available. Otherwise the reload
				// layout stays visible and a toast is shown.
				if (NetworkUtil.isNetworkAvailable(AlbumActivity.this)) {
					loadAlbum();
				} else {
					AppUtils.showNoNetworkToast(AlbumActivity.this);
				}
			}
		});
		loadAlbum();
	}

	private void loadAlbum() {
		// Hides the retry layout and shows the spinner until onResult runs.
		reloadLayout.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		HttpTask task = new HttpTask("getalbum", this, null, null, 0);
		task.startRequest(ApiUrls.serverTypedUrl("getalbum", news.getId(), news.getType() + ""));
	}

	@Override
	public void onResult(String cmd, String response, int code, int requestId) {
		// A response that arrives after the screen began finishing is dropped, so no views of a
		// closing activity are touched.
		if (isFinishing()) return;
		loadingView.setVisibility(View.INVISIBLE);
		ArrayList<News> list = new ArrayList<News>();
		ResponseParser.ApiResult result = ResponseParser.parseNewsList(response, code, list);
		if (result.isSuccess()) {
			// photos is replaced before the adapter is set, so onPageSelected reads the new list.
			photos = list;
			ArrayList<String> urls = new ArrayList<String>();
			for (News photo : photos) {
				urls.add(photo.getPicurl());
			}
			viewPager.setAdapter(new ImageBrowserAdapter(this, urls));
			// Setting an adapter does not report the first page as selected, so page 0 is applied
			// by hand; with four photos the index then reads 1/4. An empty result leaves the
			// item's own title and an empty index.
			if (photos.size() > 0) {
				onPageSelected(0);
			}
		} else {
			String message = result.getErrorMessage();
			// An empty error message keeps the reload text from the layout.
			if (!message.equals("")) {
				reloadText.setText(message);
			}
			reloadLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageSelected(int position) {
		titleView.setText(photos.get(position).getTitle());
		// position is zero-based, so the third of four pages shows 3/4.
		indexView.setText((position + 1) + "/" + photos.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super, so the reverse slide replaces the default close animation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
