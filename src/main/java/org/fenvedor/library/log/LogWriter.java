/*
 * Appends timestamped log lines to hourly files in a directory on external storage and removes
 * files older than 90 days. A single static instance holds the date formatter; the static error
 * and info entry points pass through writeEntry, which resolves the path from getDirectory on each
 * write, so a changed directory or unmounted storage takes effect at once. Nothing is written
 * while storage is not mounted read-write.
 */
package org.fenvedor.library.log;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {
	private static LogWriter instance = new LogWriter();
	/**
	 * Path relative to the external storage root, kept with a leading and trailing slash by
	 * setDirectory.
	 */
	private static String directory = "/log/";
	@SuppressLint("SimpleDateFormat")
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static void error(String classname, String text) {
		instance.writeEntry(classname, text, "err:");
	}

	public static void info(String classname, String text) {
		instance.writeEntry(classname, text, "info:");
	}

	/**
	 * Normalizes dir to start and end with "/", e.g. "logs" becomes "/logs/"; null restores
	 * "/log/".
	 */
	public static void setDirectory(String dir) {
		if (dir == null) {
			directory = "/log/";
		} else {
			if (!dir.startsWith("/")) {
				dir = "/" + dir;
			}

			if (!dir.endsWith("/")) {
				dir = dir + "/";
			}

			directory = dir;
		}
	}

	public static void setDirectoryAndPrune(String dir) {
		setDirectory(dir);
		instance.deleteOldLogs();
	}

	public void deleteOldLogs() {
		String path = getDirectory();
		if (path == null) {
			return;
		}

		long now = System.currentTimeMillis();
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			// Only plain files are removed; 90L keeps the product in long arithmetic, since
			// 7,776,000,000 ms would overflow an int.
			if (f.isFile() && (now - f.lastModified() > 90L * 24 * 60 * 60 * 1000)) {
				f.delete();
				Logger.info("LOG.java", "delete " + f.getName());
			}
		}
	}

	/**
	 * Returns null unless the state is MEDIA_MOUNTED, the only state where both flags are true.
	 */
	public static String getDirectory() {

		String dir = null;

		final boolean externalStorageAvailable;
		final boolean externalStorageWriteable;

		final String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			externalStorageAvailable = externalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			externalStorageAvailable = true;
			externalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			externalStorageAvailable = externalStorageWriteable = false;
		}

		if (externalStorageAvailable && externalStorageWriteable) {
			dir = Environment.getExternalStorageDirectory().getPath() + directory;
		}
		return dir;
	}

	public void writeEntry(String classname, String text, String level) {
		String date = formatter.format(new Date());
		// The first 13 characters of yyyy-MM-dd HH:mm:ss keep the date and hour, so all entries of
		// one hour share a file.
		String filename = "log-" + date.substring(0, 13) + ".log";

		try {
			StringWriter sw = new StringWriter();
			sw.write(date);
			sw.write(" ");
			sw.write(classname);
			sw.write(" ");
			sw.write(level);
			sw.write(" ");
			sw.write(text);
			sw.write("\n");

			String dir = LogWriter.getDirectory();
			if (dir != null) {
				File f = new File(dir);
				if (!f.exists()) {
					f.mkdirs();
				}

				dir += filename;

				// Opens in append mode; failures while writing are swallowed below so they do not
				// reach the caller.
				FileOutputStream fos = new FileOutputStream(dir, true);
				try {
					fos.write(sw.toString().getBytes());
				} finally {
					fos.close();
				}
			}
		} catch (Exception ignored) {
			// ignore logfile exception!
		}
	}
}
