/*
 * The web view of the article and web pages. After a page has finished, injectImageClickScript
 * makes a tap on any image of the page open that image in the image viewer, and
 * enableImageLongClick makes a long press on an image save it (ImageUtils.saveImage). Full-screen
 * video of a page is shown by its chrome client (VideoChromeClient).
 */
package com.tallania.news.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tallania.news.helper.ImageUtils;

public class VideoEnabledWebView extends WebView {

	/** The name the injected script calls the page's images through. */
	public static final String IMAGE_INTERFACE = "imagelistener";

	public VideoEnabledWebView(Context context) {
		super(context);
		addImageInterface();
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addImageInterface();
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addImageInterface();
	}

	// Added before any page loads, so every page the view shows can reach it.
	@SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
	private void addImageInterface() {
		addJavascriptInterface(new ImageInterface(), IMAGE_INTERFACE);
	}

	/** Gives every image of the loaded page a click that hands its src to openImage. */
	public void injectImageClickScript() {
		loadUrl("javascript:(function(){var imgs=document.getElementsByTagName('img');"
				+ "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){window." + IMAGE_INTERFACE
				+ ".openImage(this.src);};}})()");
	}

	/** A long press on an image saves it into ImageUtils.storageDir; elsewhere it does nothing. */
	public void enableImageLongClick() {
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				HitTestResult result = getHitTestResult();
				if (result != null && (result.getType() == HitTestResult.IMAGE_TYPE
						|| result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
					ImageUtils.saveImage(result.getExtra(), ImageUtils.storageDir, getContext());
					return true;
				}
				return false;
			}
		});
	}

	private void openImage(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "image/*");
		getContext().startActivity(intent);
	}

	private class ImageInterface {
		// Called by the page script on the web view's JavaScript thread; the viewer is opened on
		// the main thread.
		@JavascriptInterface
		public void openImage(final String url) {
			post(new Runnable() {
				@Override
				public void run() {
					VideoEnabledWebView.this.openImage(url);
				}
			});
		}
	}
}
