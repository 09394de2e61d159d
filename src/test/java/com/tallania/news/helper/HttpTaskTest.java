package com.tallania.news.helper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tallania.news.TestSupport;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.fenvedor.library.http.HttpHelper;
import org.fenvedor.library.util.Digest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** HttpTask + HttpHelper against the stub server, reached through the JVM proxy setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpTaskTest {
	// the seeded user of stubs/server/data/site.json
	private static final String SID = "10001";

	private StubServer server;

	static class Recorder implements HttpTask.HttpCallback {
		String result;
		int status;
		boolean onMain;

		@Override
		public void onResult(String tag, String result, int statusCode, int requestId) {
			this.result = result;
			this.status = statusCode;
			this.onMain = Looper.myLooper() == getMainLooper();
		}
	}

	@Before
	public void setUp() throws Exception {
		server = StubServer.startWithProxy();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	private static String url(String host, String path, String query) {
		long t = System.currentTimeMillis();
		return "http://" + host + path + "?" + query + "&token=YOUR_API_TOKEN&sign="
				+ Digest.md5("YOUR_API_TOKEN:YOUR_SIGN_SECRET:" + t) + "&t=" + t + "&id=YOUR_APP_ID";
	}

	private static void await(Recorder r) throws InterruptedException {
		for (int i = 0; i < 500 && r.result == null; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static Recorder run(String url, List<NameValuePair> params, HttpHelper.FilePart[] parts) throws Exception {
		Recorder r = new Recorder();
		new HttpTask("test", r, params, parts, 0).startRequest(url);
		await(r);
		return r;
	}

	private static JSONObject firstPost() throws Exception {
		Recorder r = run(url(StubServer.NEWS_HOST, "/api/user", "cmd=getmypost&page=1&size=20&sid=" + SID), null, null);
		return new JSONObject(r.result).getJSONArray("data").getJSONObject(0);
	}

	@Test
	public void getIsAnsweredOnTheMainLooper() throws Exception {
		Recorder r = run(url(StubServer.MEDIA_HOST, "/api/server", "cmd=getsplash"), null, null);

		assertEquals(200, r.status);
		assertTrue(r.onMain);
		assertEquals("http://media-api.example/img/splash.png", new JSONObject(r.result).getJSONObject("data").getString("img"));
	}

	@Test
	public void formPostSendsItsParams() throws Exception {
		Recorder r = run(url(StubServer.NEWS_HOST, "/api/user", "cmd=postnews"), Arrays.<NameValuePair> asList(
				new BasicNameValuePair("sid", SID), new BasicNameValuePair("title", "Form post")), null);

		assertEquals(200, new JSONObject(r.result).getInt("code"));
		assertEquals("Form post", firstPost().getString("title"));
	}

	@Test
	public void multipartPostSendsParamsAndFiles() throws Exception {
		File file = File.createTempFile("pic", ".png");
		Files.write(file.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));
		HttpHelper.FilePart[] parts = { new HttpHelper.FilePart(file, "file") };

		Recorder r = run(url(StubServer.NEWS_HOST, "/api/user", "cmd=postnews"), Arrays.<NameValuePair> asList(
				new BasicNameValuePair("sid", SID), new BasicNameValuePair("title", "With picture")), parts);

		assertEquals(200, new JSONObject(r.result).getInt("code"));
		JSONObject post = firstPost();
		assertEquals("With picture", post.getString("title"));
		assertEquals("picture bytes", run(post.getString("img"), null, null).result);
	}

	@Test
	public void cancelledTaskDeliversNothing() throws Exception {
		Recorder cancelled = new Recorder();
		Recorder later = new Recorder();
		HttpTask task = new HttpTask("cancelled", cancelled, null, null, 0);
		task.startRequest(url(StubServer.MEDIA_HOST, "/api/server", "cmd=getsplash"));
		// tasks run one after another: once the later one has answered, the cancelled one is over
		new HttpTask("later", later, null, null, 0).startRequest(url(StubServer.MEDIA_HOST, "/api/server", "cmd=getsplash"));
		task.cancelRequest();
		await(later);

		assertEquals(200, later.status);
		assertNull(cancelled.result);
	}

	@Test
	public void badSignatureShows802Message() throws Exception {
		String url = url(StubServer.NEWS_HOST, "/api/server", "cmd=gethomelist&page=1&size=20").replaceFirst("sign=\\w+", "sign=0123");

		int code = new JSONObject(run(url, null, null).result).getInt("code");

		assertEquals(802, code);
		assertEquals("签名错误", ResultMessages.messageFor(code));
	}
}
