/*
 * Sends a news item's title, description, url and first picture to WeChat (chat or timeline), QQ
 * or Qzone through the Tencent SDKs; shareNews only opens the dialog that leads to these. WeChat
 * gets the picture as a compressed thumbnail built here, while QQ and Qzone get only its url. The
 * QQ and Qzone results go to one shared listener that only logs them, so callers never learn the
 * outcome.
 */
package com.tallania.news.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.tallania.news.App;
import com.tallania.news.fengjie.R;
import com.tallania.news.helper.DialogUtils;
import com.tallania.news.model.News;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.fenvedor.library.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shares a news item (title, description, url, picture) to WeChat, QQ and Qzone; the share
 * sheet offering them, with Weibo, is DialogUtils.showShareDialog.
 */
public class ShareHelper {
	/**
	 * The thumbnail is requested at 150 by 150 pixels; a larger size makes thumbData larger.
	 */
	private static final int THUMB_SIZE = 150;

	/**
	 * Shared by shareToQQ and shareToQzone; being static and stateless, one instance serves every
	 * share.
	 */
	private static final IUiListener qqListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Logger.info("ShareHelper", "qq share complete");
		}

		@Override
		public void onError(UiError error) {
			Logger.info("ShareHelper", "qq share error " + error.errorMessage);
		}

		@Override
		public void onCancel() {
			Logger.info("ShareHelper", "qq share cancelled");
		}
	};

	/** Opens the share sheet for the news item. */
	public static void shareNews(Context context, IWXAPI api, News news) {
		DialogUtils.showShareDialog(context, context.getString(R.string.share_to), news, api);
	}

	/**
	 * Sends the item as a web page to a WeChat chat, or to the timeline when timeline is true.
	 * Loads the item's picture for the thumbnail, so it must run off the main thread.
	 */
	public static void shareToWechat(Context context, IWXAPI api, News news, boolean timeline)
			throws IOException {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = news.getUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = news.getTitle();
		msg.description = news.getDesc();
		// Without a first picture, the message is sent with no thumbnail instead of failing.
		if (!TextUtils.isEmpty(news.getImg(0))) {
			Bitmap thumb;
			try {
				// get() blocks until Glide has the bitmap, which is why this method must run off
				// the main thread. Any failure, interruption included, becomes an IOException
				// naming the picture, and then no request is sent.
				thumb = Glide.with(context.getApplicationContext()).load(news.getImg(0)).asBitmap()
						.into(THUMB_SIZE, THUMB_SIZE).get();
			} catch (Exception e) {
				throw new IOException("picture not loaded: " + news.getImg(0), e);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG at quality 80 keeps the thumbnail bytes small before they become thumbData.
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
			msg.thumbData = out.toByteArray();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current millisecond count makes each transaction tag differ from the last, unless
		// two shares start in the same millisecond.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// true posts to the timeline, false to a chat session.
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// WXEntryActivity clears the flag when WeChat reports anything but success.
		App.getInstance().setSharing(true);
		// The flag is set before sendReq, so it is already true when WeChat's reply arrives.
		api.sendReq(req);
	}

	public static void shareToQQ(Context context, News news, Tencent tencent) {
		Bundle params = new Bundle();
		// The default type shares a link with title, summary and a picture given by url, so
		// nothing is loaded here.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, news.getTitle());
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, news.getDesc());
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, news.getUrl());
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, news.getImg(0));
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException.
		tencent.shareToQQ((Activity) context, params, qqListener);
	}

	public static void shareToQzone(Context context, News news, Tencent tencent) {
		Bundle params = new Bundle();
		// Qzone takes a list of picture urls. An empty first picture leaves the list empty instead
		// of holding an empty string.
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, news.getTitle());
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, news.getDesc());
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, news.getUrl());
		ArrayList<String> images = new ArrayList<String>();
		if (!TextUtils.isEmpty(news.getImg(0))) {
			images.add(news.getImg(0));
		}
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
		// The same Activity cast as in shareToQQ applies here.
		tencent.shareToQzone((Activity) context, params, qqListener);
	}
}
