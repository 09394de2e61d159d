/*
 * Each test runs HttpTask requests with URLs built by ApiUrls, records the reply in a Recorder and
 * waits with TestSupport.idleUntil until the callback has fired. setUp stores user 10001 as the
 * current user, so user-scoped URLs carry the seeded session, and run wraps the pattern of
 * starting a request and waiting for it. The tests check delivery on the main looper, form posts,
 * cancellation, the id parameter of a built URL, a truncated multipart reply served by a local
 * socket acting as the proxy, and the 802 signature error with its message.
 */
package com.tallania.news.helper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.tallania.news.App;
import com.tallania.news.TestSupport;
import com.tallania.news.model.User;

import org.apache.http.NameValuePair;
import org.fenvedor.library.http.HttpHelper;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** HttpTask + HttpHelper against the stub server, reached through the JVM proxy setting, with the app's ApiUrls. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
	// the seeded user of stubs/server/data/site.json
	private static final String SID = "10001";

	private StubServer server;

	/**
	 * The Recorder keeps the last callback's result, status and thread; result stays null until
	 * onResult runs, and that null is what the waits test.
	 */
	static class Recorder implements HttpTask.HttpCallback {
		String result;
		int status;
		boolean onMain;

		@Override
		public void onResult(String tag, String result, int statusCode, int requestId) {
			this.result = result;
			this.status = statusCode;
			// The looper is compared by identity, so this is true only when the callback ran on
			// the main thread's looper.
			this.onMain = Looper.myLooper() == getMainLooper();
		}
	}

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		User user = new User();
		user.setId(SID);
		App.getInstance().setUser(user);
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	private static Recorder run(String url, List<NameValuePair> params) {
		Recorder r = new Recorder();
		// The tag and the request id are fixed; the helper idles until the callback stores a
		// non-null result, so it fits only requests that get a reply.
		new HttpTask("test", r, params, null, 0).startRequest(url);
		TestSupport.idleUntil(() -> r.result != null);
		return r;
	}

	private static JSONObject firstPost() throws Exception {
		// This reads page 1 with 20 per page of the user's posts, and the caller relies on the
		// just-created post being at index 0.
		Recorder r = run(ApiUrls.userPagedUrl("getmypost", null, 1, 20), null);
		return new JSONObject(r.result).getJSONArray("data").getJSONObject(0);
	}

	@Test
	public void getIsAnsweredOnTheMainLooper() throws Exception {
		Recorder r = run(ApiUrls.altServerTypedUrl("getsplash", null, null), null);

		assertEquals(200, r.status);
		// The reply must be handed back on the main looper, not on the thread that made the
		// request.
		assertTrue(r.onMain);
		assertEquals("http://media-api.example/img/splash.png", new JSONObject(r.result).getJSONObject("data").getString("img"));
	}

	@Test
	public void formPostSendsItsParams() throws Exception {
		Recorder r = run(ApiUrls.userTypedUrl("postnews", null, null), Arrays.<NameValuePair> asList(
				new BasicNameValuePair("title", "Form post")));

		assertEquals(200, new JSONObject(r.result).getInt("code"));
		assertEquals("Form post", firstPost().getString("title"));
	}

	@Test
	public void cancelledTaskDeliversNothing() throws Exception {
		Recorder cancelled = new Recorder();
		Recorder later = new Recorder();
		HttpTask task = new HttpTask("cancelled", cancelled, null, null, 0);
		task.startRequest(ApiUrls.altServerTypedUrl("getsplash", null, null));
		// tasks run one after another: once the later one has answered, the cancelled one is over
		new HttpTask("later", later, null, null, 0).startRequest(ApiUrls.altServerTypedUrl("getsplash", null, null));
		// The task is cancelled right after it starts and before any idling, so its reply cannot
		// have been delivered yet.
		task.cancelRequest();
		TestSupport.idleUntil(() -> later.result != null);

		assertEquals(200, later.status);
		// The cancelled callback never ran, so its result is still null.
		assertNull(cancelled.result);
	}

	@Test
	public void objectIdIsTheRequestsOnlyId() {
		String url = ApiUrls.serverPagedUrl("getvideolist", "321115", 1, 20);

		// Splitting on "?id=" or "&id=" gives one more piece than there are id parameters, so a
		// length minus 1 of 1 means exactly one.
		assertEquals(1, url.split("[?&]id=").length - 1);
		// The object id sits between other parameters, hence the & on both sides.
		assertTrue(url.contains("&id=321115&"));
	}

	@Test
	public void multipartReplyCutShortIsNoSuccess() throws Exception {
		// Port 0 picks a free port; this socket plays the proxy and answers a single connection.
		final ServerSocket proxy = new ServerSocket(0);
		new Thread(() -> {
			try (Socket s = proxy.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				int length = 0;
				// The loop reads headers up to the blank line and keeps Content-Length;
				// substring(15) skips "content-length:", which is 15 characters long.
				for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
					if (line.toLowerCase().startsWith("content-length:")) {
						length = Integer.parseInt(line.substring(15).trim());
					}
				}
				// The whole multipart body is consumed, so the client finishes sending before the
				// reply comes.
				while (length-- > 0 && in.read() >= 0) {
				}
				// The reply promises 100 bytes but sends only a fragment of JSON and then closes
				// the socket, so the client's read ends early.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"code\":".getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		// Pointing the proxy port at this socket sends the next request here instead of to the
		// stub.
		System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
		// An empty temporary file is enough to make the request multipart.
		File file = File.createTempFile("part", ".txt");
		Recorder r = new Recorder();
		new HttpTask("cut", r, Arrays.<NameValuePair> asList(new BasicNameValuePair("content", "x")),
				new HttpHelper.FilePart[] { new HttpHelper.FilePart(file, "img") }, 0)
				.startRequest(ApiUrls.userTypedUrl("postnews", null, null));
		TestSupport.idleUntil(() -> r.result != null);
		proxy.close();

		// The wait above ended, so a result was delivered, yet the cut-short reply is reported
		// with status 0 and not the 200 of the status line.
		assertEquals(0, r.status);
	}

	@Test
	public void badSignatureShows802Message() throws Exception {
		// The sign value, the word characters after "sign=", is replaced with a wrong one, so the
		// server rejects the signature with code 802.
		String url = ApiUrls.serverPagedUrl("gethomelist", null, 1, 20).replaceFirst("sign=\\w+", "sign=0123");

		int code = new JSONObject(run(url, null).result).getInt("code");

		assertEquals(802, code);
		assertEquals("签名错误", ResultMessages.messageFor(code));
	}
}
