/*
 * Shows the app name followed by the installed version name, with an optional title bar text
 * passed by the caller; the title bar button closes the screen. Callers open it through start,
 * which puts the title in the "title" extra that onCreate reads back.
 */
package com.tallania.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tallania.news.fengjie.R;

/**
 * The about screen: the app's name and version, opened from the user tab.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	public static void start(Context context, String title) {
		Intent intent = new Intent(context, AboutActivity.class);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		String title = getIntent().getStringExtra("title");
		// An absent or empty title leaves the layout's own title text in place.
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.titlebar_text)).setText(title);
		}
		findViewById(R.id.titlebar_bt).setOnClickListener(this);

		// If the package lookup fails, version stays empty and the line shows the app name
		// followed by a single space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.text_version)).setText(getString(R.string.app_name) + " " + version);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
