/*
 * Chrome client that shows a page's full-screen video: the video view goes into videoLayout, which
 * is shown while nonVideoLayout is hidden, and the two swap back when the video leaves full screen.
 */
package com.tallania.news.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

public class VideoChromeClient extends WebChromeClient {

	private View nonVideoLayout;
	private ViewGroup videoLayout;
	private View videoView;
	private CustomViewCallback videoCallback;

	public VideoChromeClient(View nonVideoLayout, ViewGroup videoLayout) {
		this.nonVideoLayout = nonVideoLayout;
		this.videoLayout = videoLayout;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (videoView != null) {
			// Only one video can be full screen: the new one is refused.
			callback.onCustomViewHidden();
			return;
		}
		videoView = view;
		videoCallback = callback;
		videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		videoLayout.setVisibility(View.VISIBLE);
		nonVideoLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onHideCustomView() {
		if (videoView == null) {
			return;
		}
		videoLayout.removeView(videoView);
		videoLayout.setVisibility(View.INVISIBLE);
		nonVideoLayout.setVisibility(View.VISIBLE);
		videoCallback.onCustomViewHidden();
		videoView = null;
		videoCallback = null;
	}
}
