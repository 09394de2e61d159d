/*
 * Uploads a file as the raw body of an HTTP POST and returns a status. It returns -2 when
 * cancelled during the copy, -1 on any exception, or the HTTP code; only on 200 is the response
 * body appended to fileUrl. The static cancelled flag is reset at the start of each upload, so
 * cancel affects whichever upload is running.
 */
package com.tallania.news.helper;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUploader {

	private static boolean cancelled;

	public static int upload(String urlAddress, File inputFile, StringBuilder fileUrl) {
		HttpURLConnection httpUrlConnection;
		int status = -1;
		String response = "";

		cancelled = false;
		try {
			URL url = new URL(urlAddress);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setRequestProperty("connection", "Keep-Alive");

		    DataOutputStream output = new DataOutputStream(httpUrlConnection.getOutputStream());
		    InputStream in = new FileInputStream(inputFile);
		    byte[] buf = new byte[1024];
		    int len;
		    // The flag is checked before each 1 KB read, so a cancel takes effect between chunks.
		    while (!cancelled && (len = in.read(buf)) != -1) {
		       output.write(buf, 0, len);
		    }
		    in.close();

		    if (cancelled) {
		    	httpUrlConnection.disconnect();
		    	return -2;
		    }
		    status = httpUrlConnection.getResponseCode();
		    if (status != HttpURLConnection.HTTP_OK) {
		    	httpUrlConnection.disconnect();
		    	return status;
		    }

			BufferedReader reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
			String line = "";
			while ((line = reader.readLine()) != null) {
				// readLine drops line breaks, so a multi-line body is joined into one string.
				response += line;
			}
			reader.close();
			httpUrlConnection.disconnect();
			fileUrl.append(response);

		} catch (Exception ex) {
			// Failures before the response code is read also give -1, which is the initial value
			// as well.
			status = -1;
			String errorMessage = ex.getMessage();
			Log.e("--------上传图片错误--------", String.valueOf(errorMessage));
	    }
		return status;
	}

	//停止上传
	public static void cancel() {
		cancelled = true;
	}
}
