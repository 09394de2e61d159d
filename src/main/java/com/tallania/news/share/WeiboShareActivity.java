package com.tallania.news.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tallania.news.model.News;

/**
 * Shares the "news" extra to Weibo through the system's send intent (title and url as text),
 * then closes.
 */
public class WeiboShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		News news = getIntent().getParcelableExtra("news");
		if (news != null) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
			send.putExtra(Intent.EXTRA_TEXT, news.getTitle() + " " + news.getUrl());
			startActivity(Intent.createChooser(send, news.getTitle()));
		}
		finish();
	}
}
