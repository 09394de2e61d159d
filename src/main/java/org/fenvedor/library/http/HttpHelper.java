/*
 * Sends GET, form POST and multipart POST requests through a client from HttpClientFactory and
 * copies a 200 reply's body into the caller's StringBuilder, returning the status or a zero or
 * negative code on failure. The multipart path can first shrink image parts through ImageUtils,
 * sending them as temporary JPEG files on external storage or as in-memory bytes, and deletes
 * those files when done. Each request is stored in a field so that cancel() can abort whichever
 * GET or POST was started last; one helper therefore tracks only one request of each kind at a
 * time.
 */
package org.fenvedor.library.http;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.fenvedor.library.ImageUtils;
import org.fenvedor.library.log.Logger;

public class HttpHelper
{

	/**
	 * Volatile so a cancel() on another thread sees the request stored by the running call.
	 */
	private volatile HttpGet httpGet = null;
	private volatile HttpPost httpPost = null;
	volatile HttpURLConnection connection = null;

	/**
	 * Returns the HTTP status, or 0 if the request or the reading of its reply failed; the body is
	 * appended to httpContent only on 200.
	 */
	public int postMultipart(String urlPath, List<NameValuePair> params,
			FilePart[] fileParts, StringBuilder httpContent)
	{
		int statusCode = 0;
		InputStreamReader isr = null;
		// Paths of temporary JPEGs written below; the finally block deletes them on every exit,
		// including the early return on a non-200 status.
		ArrayList<String> saveFiles = new ArrayList<String>();
		try
		{
			HttpClient httpclient = HttpClientFactory.getHttpClient();
			httpPost = new HttpPost(urlPath);

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();

			builder.setCharset(Charset.defaultCharset());
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			ContentType contentType = ContentType.create("text/plain", "UTF-8");

			Iterator<NameValuePair> iter = params.iterator();
			while (iter.hasNext())
			{
				NameValuePair pair = iter.next();

				builder.addTextBody(pair.getName(), pair.getValue(),
						contentType);
			}

			String saveDir = null;

			// Temporary files are only written when external storage is mounted writable;
			// otherwise shrunk images are sent from memory.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				saveDir = Environment.getExternalStorageDirectory().getPath()
						+ "/";
			}

			for (FilePart filePart : fileParts)
			{
				boolean addFile = true;
				if (filePart.isCompress())
				{
					// A negative angle makes the decoder take the rotation from EXIF, and 1136
					// bounds the size; a null result means no decode was needed or it failed, so
					// the original file is sent unchanged.
					Bitmap bm = ImageUtils.decodeScaledBitmap(filePart
							.getFile().getAbsolutePath(), -1.0f,
							1136,
							1136);
					
					if (bm != null)
					{
						addFile = false;

						if (saveDir != null)
						{
							// The part name starts a new temporary file's name, so no existing
							// file or other part is overwritten.
							String saveTemp = saveDir + filePart.getName();
							saveTemp = saveBitmap(bm, saveTemp);

							if (saveTemp != null)
							{
								saveFiles.add(saveTemp);
								builder.addBinaryBody(filePart.name,
										new File(saveTemp),
										ContentType.DEFAULT_BINARY,
										filePart.getFile().getName());
							}
							else
							{
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								// Used when the temp file could not be written: the same image
								// goes out as JPEG bytes at quality 80 under the original file
								// name.
								if (bm.compress(Bitmap.CompressFormat.JPEG, 80, bos))
								{
									byte b[] = bos.toByteArray();
									builder.addBinaryBody(filePart.name, b,
											ContentType.DEFAULT_BINARY,
											filePart.getFile().getName()); //$NON-NLS-1$
								}
							}

						}
						else
						{
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							if (bm.compress(Bitmap.CompressFormat.JPEG, 80, bos))
							{
								byte b[] = bos.toByteArray();
								builder.addBinaryBody(filePart.name, b,
										ContentType.DEFAULT_BINARY, filePart
												.getFile().getName());
							}
						}
						// The pixels are already encoded into the file or byte array, so the
						// bitmap can be freed before the next part.
						bm.recycle();
					}
				}

				if (addFile)
				{
					builder.addBinaryBody(filePart.name, filePart.getFile(),
							ContentType.DEFAULT_BINARY, filePart.getFile()
									.getName());
				}
			}

			Logger.info("FlashHttp",
					"multiPartEntity:" + builder.toString());

			httpPost.setEntity(builder.build());
			HttpResponse response = httpclient.execute(httpPost);
			statusCode = response.getStatusLine().getStatusCode();

			// Non-200 replies return at once without reading the body; the finally block still
			// runs.
			if (statusCode != HttpStatus.SC_OK)
			{
				return statusCode;
			}

			isr = new InputStreamReader(response.getEntity().getContent());
			BufferedReader br = new BufferedReader(isr);
			String line = "";
			String httpres = "";
			// readLine strips line breaks and the lines are joined directly, so a body "a\nb"
			// arrives as "ab".
			while ((line = br.readLine()) != null)
			{
				httpres += line;
			}
			br.close();
			httpContent.append(httpres);
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			// Any other exception reports 0, discarding a status already read.
			statusCode = 0;
		}
		finally
		{
			for (String saveTemp : saveFiles)
			{
				File file = new File(saveTemp);

				file.delete();
				file = null;
			}
		}
		return statusCode;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 80 to a new unique file in saveTemp's directory,
	 * named from saveTemp's name plus "-" and a generated part, and returns its path or null.
	 * createTempFile rejects prefixes under three characters, so a one-letter part name gives null
	 * and the caller falls back to in-memory bytes.
	 */
	private String saveBitmap(Bitmap bm, String saveTemp)
	{
		Logger.info("FlashHttp", "saveTemp:" + saveTemp);

		try
		{
			File temp = new File(saveTemp);
			saveTemp = File.createTempFile(temp.getName() + "-", ".jpg", temp.getParentFile()).getPath();
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(saveTemp));

			boolean saved = bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);

			bos.close();
			if (!saved)
			{
				// A file whose compression failed is removed so no partial file is left behind.
				new File(saveTemp).delete();
				saveTemp = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			saveTemp = null;
		}
		return saveTemp;
	}

	/**
	 * Form-encodes params as UTF-8; returns 200 with the joined body lines appended, the status
	 * unchanged for any other reply, or -1 after any exception.
	 */
	public int post(String urlPath, List<NameValuePair> params,
			StringBuilder httpContent)
	{
		httpPost = new HttpPost(urlPath);

		try
		{
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpClient httpclient = HttpClientFactory.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK)
			{
				return statusCode;
			}

			InputStreamReader isr = new InputStreamReader(response.getEntity()
					.getContent());
			BufferedReader br = new BufferedReader(isr);
			String line = "";
			String httpres = "";
			while ((line = br.readLine()) != null)
			{
				httpres += line;
			}
			br.close();
			httpContent.append(httpres);
		}
		catch (Exception e)
		{
			Logger.error("FlashHttp", e.getMessage());
			return -1;
		}
		return HttpStatus.SC_OK;
	}

	/**
	 * Returns the status for any reply, appending the body only on 200; an IOException gives -3,
	 * while ClientProtocolException and other exceptions fall through to -2. Lines are joined
	 * without separators.
	 */
	public int get(final String urlPath, StringBuilder httpContent)
	{
		Logger.info("FlashHttp", "get from " + urlPath);
		httpGet = new HttpGet(urlPath);

		HttpClient httpclient = HttpClientFactory.getHttpClient();
		BufferedReader reader = null;

		try
		{
			HttpResponse response = httpclient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK)
			{
				InputStreamReader isr = new InputStreamReader(response
						.getEntity().getContent());
				reader = new BufferedReader(isr);
				String line = reader.readLine();
				while (line != null)
				{
					httpContent.append(line);
					line = reader.readLine();
				}

				reader.close();
			}

			return statusCode;
		}
		catch (ClientProtocolException e)
		{
			Logger.info("FlashHttp",
					"ClientProtocolException " + e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e)
		{
			Logger.info("FlashHttp", "IOException " + e.getMessage());
			e.printStackTrace();
			
			return -3;
		}
		catch (Exception e)
		{
			Logger.info("FlashHttp", "IOException " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// Closes the reader when an exception interrupted the read; closing again after a
			// normal read is harmless.
			if (reader != null)
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
				}
		}
		return -2;
	}

	/**
	 * Aborts the last GET and POST started by this helper and disconnects the connection field if
	 * set, clearing each so a second call does nothing.
	 */
	public void cancel()
	{
		if (httpGet != null)
		{
			httpGet.abort();
			httpGet = null;
		}

		if (httpPost != null)
		{
			httpPost.abort();
			httpPost = null;
		}

		if (connection != null)
		{
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * One file to upload: the file, its multipart field name, and whether it is shrunk as an image
	 * first; compress stays false until setCompress(true).
	 */
	public static class FilePart implements Serializable
	{
		private File file;

		private String name;

		private boolean compress;

		public FilePart(File file, String name)
		{
			this.file = file;
			this.name = name;
		}

		public void setCompress(boolean compress)
		{
			this.compress = compress;
		}
		
		public boolean isCompress()
		{
			return this.compress;
		}

		public File getFile()
		{
			return file;
		}

		public String getName()
		{
			return name;
		}
	}
}
