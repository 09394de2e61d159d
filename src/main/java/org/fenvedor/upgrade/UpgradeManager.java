/*
 * Checks for a newer app version in the background, compares it with the installed version code
 * and with the version ignored earlier in the default shared preferences, and may show a dialog.
 * The dialog's buttons report back, store the ignored version, or start a DownloadTask. That task
 * writes the apk into the app's external files directory, updates a notification keyed by the
 * version code, and then starts the installer. The setters must be called before check, since the
 * task and dialog read the fields later. Every listener call arrives on the main thread through
 * AsyncTask callbacks or dialog clicks.
 */
package org.fenvedor.upgrade;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.RemoteViews;

import com.tallania.news.model.Upgrade;

import org.fenvedor.library.ResourceIds;
import org.fenvedor.library.http.HttpHelper;
import org.fenvedor.library.log.Logger;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the check url for the latest version ({"code":200,"data":{"version":int,"versionName",
 * "versionBase","changes":"<li>..</li>","url":apk}}), offers a newer one in a dialog and downloads
 * it with a progress notification, then hands the file to the installer.
 * The listener hears the download progress (0-100) and these codes: 101 nothing newer to offer
 * (or that version was ignored before), 102 the check or download failed or "later" was chosen,
 * 103 this version was ignored now.
 */
public class UpgradeManager {
	private static final String TAG = "UpgradeManager";
	/**
	 * Preference key holding the ignored version code as a string; only the most recent ignore is
	 * kept.
	 */
	private static final String PREF_IGNORED = "upgrade_ignored_version";

	private Context mContext;
	/**
	 * Activity class that both the download notification and the completion intent open.
	 */
	private Class<?> target;
	private String checkUrl;
	private String appName;
	private String laterText;
	private String updateText;
	private String ignoreText;
	private ProgressListener listener;

	public UpgradeManager(Context context, Class<?> target){
		mContext = context;
		this.target = target;
	}

	public void setCheckUrl(String checkUrl) {
		this.checkUrl = checkUrl;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setLaterText(String laterText) {
		this.laterText = laterText;
	}

	public void setUpdateText(String updateText) {
		this.updateText = updateText;
	}

	public void setIgnoreText(String ignoreText) {
		this.ignoreText = ignoreText;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public void check(){
		new AsyncTask<Void, Void, Upgrade>() {
			@Override
			protected Upgrade doInBackground(Void... params) {
				StringBuilder content = new StringBuilder();
				// Any HTTP status other than 200 ends the check with null, which onPostExecute
				// reports as 102. The body is collected into content.
				if (new HttpHelper().get(checkUrl, content) != 200) {
					return null;
				}
				try {
					JSONObject json = new JSONObject(content.toString());
					// The reply's own code must also be 200, apart from the HTTP status.
					if (json.getInt("code") != 200) {
						return null;
					}
					JSONObject data = json.getJSONObject("data");
					Upgrade upgrade = new Upgrade();
					// version must be an int in the reply. It is stored as a string, e.g. 42
					// becomes "42", and parsed back for comparisons and the notification id.
					upgrade.setVersion(String.valueOf(data.getInt("version")));
					// optString yields an empty string for a missing key, so only version and url
					// are required.
					upgrade.setVersionName(data.optString("versionName"));
					upgrade.setVersionBase(data.optString("versionBase"));
					upgrade.setChanges(data.optString("changes"));
					upgrade.setUrl(data.getString("url"));
					return upgrade;
				} catch (Exception e) {
					Logger.error(TAG, "bad reply: " + content);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Upgrade upgrade) {
				if (upgrade == null) {
					report(102);
				} else if (Integer.parseInt(upgrade.getVersion()) <= installedVersion()
						|| upgrade.getVersion().equals(prefs().getString(PREF_IGNORED, null))) {
					report(101);
				} else {
					showDialog(upgrade);
				}
			}
		}.execute();
	}

	private void showDialog(final Upgrade upgrade){
		// Not cancelable, so the dialog closes only through one of its three buttons, each with
		// its own outcome.
		new AlertDialog.Builder(mContext)
				.setTitle(appName + " " + upgrade.getVersionName())
				.setMessage(Html.fromHtml(upgrade.getChanges(), null, new ListTagHandler()))
				.setCancelable(false)
				.setNegativeButton(laterText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						report(102);
					}
				})
				.setPositiveButton(updateText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(upgrade);
					}
				})
				.setNeutralButton(ignoreText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The next check reads this value back and reports 101 for the same
						// version.
						prefs().edit().putString(PREF_IGNORED, upgrade.getVersion()).apply();
						report(103);
					}
				})
				.show();
	}

	private void download(Upgrade upgrade){
		UpgradeInfo info = new UpgradeInfo();
		info.setName(appName + " " + upgrade.getVersionName());
		info.setVersionCode(Integer.parseInt(upgrade.getVersion()));
		// The name holds package and version, e.g. <package>_42.apk, so downloading the same
		// version again overwrites the file.
		info.setFile(new File(mContext.getExternalFilesDir(null),
				mContext.getPackageName() + "_" + upgrade.getVersion() + ".apk"));
		DownloadNotification notification = new DownloadNotification(mContext, target,
				ResourceIds.Drawable.ic_launcher, info.getName(), System.currentTimeMillis());
		notification.contentView.setImageViewResource(ResourceIds.Id.image, ResourceIds.Drawable.ic_launcher);
		info.setNotification(notification);
		// Showing 0% at once puts the notification up before any bytes arrive.
		showProgress(info, 0);
		new DownloadTask(info).execute(upgrade.getUrl());
	}

	private void showProgress(UpgradeInfo info, int progress){
		RemoteViews views = info.getNotification().contentView;
		views.setProgressBar(ResourceIds.Id.pb, 100, progress, false);
		views.setTextViewText(ResourceIds.Id.tv, info.getName() + "  " + progress + "%");
		// The notification id is the version code, so each call replaces the same notification.
		notificationManager().notify(info.getVersionCode(), info.getNotification());
	}

	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		private UpgradeInfo info;

		DownloadTask(UpgradeInfo info){
			this.info = info;
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(urls[0]).openConnection();
				if (connection.getResponseCode() != 200) {
					return false;
				}
				// This is -1 when the server sends no length. No progress is then published, and
				// the bar stays at 0 until the end sets 100.
				int length = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(info.getFile());
				byte[] buffer = new byte[8192];
				// done is a long, so done * 100 cannot overflow an int for files above about 21
				// MB.
				long done = 0;
				int last = 0;
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					// only whole percent steps reach the notification
					if (length > 0 && done * 100 / length > last) {
						// For a 1,000,000-byte file, 15,000 bytes done gives 1, so 1 is published
						// once, and the next publish comes only at 2%.
						last = (int) (done * 100 / length);
						publishProgress(last);
					}
				}
				out.close();
				in.close();
				return true;
			} catch (IOException e) {
				Logger.error(TAG, "download failed: " + e.getMessage());
				return false;
			} finally {
				// Runs on every path, success or failure.
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			showProgress(info, values[0]);
			// Percentages 1 to 100 reach the listener through the same callback as codes 101 to
			// 103, so listeners tell them apart by range.
			report(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean done) {
			if (! done) {
				// On failure the progress notification is removed before 102 is reported.
				notificationManager().cancel(info.getVersionCode());
				report(102);
				return;
			}
			// same request code as the notification's intent: FLAG_UPDATE_CURRENT gives it the
			// file, so tapping the notification installs it too
			Intent intent = new Intent(mContext, target);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("installapk", info.getFile().getAbsolutePath());
			PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The final 100% replaces whatever was last shown, e.g. 0 when the length was unknown.
			showProgress(info, 100);
			ApkInstaller.install(mContext, info.getFile());
		}
	}

	/**
	 * The listener is optional; without one, every outcome is dropped.
	 */
	private void report(int code){
		if (listener != null) {
			listener.onProgress(code);
		}
	}

	/**
	 * Version code of the installed package, or 0 if the lookup fails, so that any offered version
	 * counts as newer.
	 */
	private int installedVersion(){
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The same default preferences file is used for both reading and writing the ignored version.
	 */
	private SharedPreferences prefs(){
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	private NotificationManager notificationManager(){
		return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
