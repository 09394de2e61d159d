/*
 * Test fixture, not app code: stands in for the app's API servers news-api.example and media-api.example
 * (every command the client sends). The app reaches it through the JVM proxy setting
 * (http.proxyHost/http.proxyPort), so requests arrive with the absolute URL. Data: stubs/server/data.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenvedor.library.util.Digest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	public static final String NEWS_HOST = "news-api.example";
	public static final String MEDIA_HOST = "media-api.example";
	public static final String DEFAULT_DATA = "stubs/server/data";
	static final String TOKEN = "YOUR_API_TOKEN";
	static final String SECRET = "YOUR_SIGN_SECRET";
	static final String[] NEWS_FIELDS = { "id", "title", "desc", "img", "type", "time", "from", "url", "author", "img2", "img3" };
	static final String[] USER_FIELDS = { "userid", "nickname", "img", "unreadnum", "username", "gold", "winrate", "rank", "rankid", "goldlogin" };

	private final File dataDir;
	private HttpServer server;
	private ExecutorService executor;
	private int port;

	private final Map<String, JSONObject> items = new LinkedHashMap<>(); // news by id, the users' posts too
	private final Map<String, JSONObject> authors = new LinkedHashMap<>();
	private final Map<String, JSONObject> diaries = new HashMap<>();
	private JSONObject lists, focus, categories, subjects, albums, site;
	private final Map<String, JSONObject> users = new HashMap<>(); // by mobile (username)
	private final Map<String, JSONObject> sessions = new HashMap<>(); // by userid, the client's sid
	private final Map<String, String> codes = new HashMap<>(); // mobile -> issued 6-digit code
	private final Map<String, Long> codeTimes = new HashMap<>();
	private final Map<String, List<String>> posts = new HashMap<>(); // userid -> post ids, newest first
	private final Map<String, byte[]> files = new HashMap<>(); // path -> uploaded bytes (posts, portraits)
	private final Random random = new Random();
	private int serial = 1;
	private final List<String> received = new ArrayList<>(); // the cmd of every API request, in arrival order

	public StubServer(File dataDir) throws IOException, JSONException {
		this.dataDir = dataDir;
		load();
	}

	/** java stub.server.StubServer [port [dataDir]]: serves on 127.0.0.1 (port 0 or none: a free one) and prints the port. */
	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer(new File(args.length > 1 ? args[1] : DEFAULT_DATA));
		System.out.println(s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	/** For tests: a server on a free port with the data of -Dstub.data (default stubs/server/data), set as the JVM's http proxy. */
	public static StubServer startWithProxy() throws Exception {
		StubServer s = new StubServer(new File(System.getProperty("stub.data", DEFAULT_DATA)));
		s.start(0);
		s.useAsProxy();
		return s;
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
		this.port = server.getAddress().getPort();
		return this.port;
	}

	public int getPort() {
		return port;
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		if (String.valueOf(port).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** The cmd of every API request so far, in arrival order (for tests: was a request made?). */
	public synchronized List<String> received() {
		return new ArrayList<>(received);
	}

	/** The code regcode issued for a mobile (what the SMS would carry), or null. */
	public synchronized String codeFor(String mobile) {
		return codes.get(mobile);
	}

	private void load() throws IOException, JSONException {
		JSONObject news = read("news.json");
		JSONArray a = news.getJSONArray("items");
		for (int i = 0; i < a.length(); i++) {
			items.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
		}
		lists = news.getJSONObject("lists");
		focus = news.getJSONObject("focus");
		JSONArray as = new JSONArray(new String(Files.readAllBytes(new File(dataDir, "authors.json").toPath()), StandardCharsets.UTF_8));
		for (int i = 0; i < as.length(); i++) {
			JSONObject author = as.getJSONObject(i);
			authors.put(author.getString("id"), author);
			JSONArray ds = author.getJSONArray("diaries");
			for (int j = 0; j < ds.length(); j++) {
				diaries.put(ds.getJSONObject(j).getString("id"), ds.getJSONObject(j));
			}
		}
		categories = read("categories.json");
		subjects = read("subjects.json");
		albums = read("albums.json");
		site = read("site.json");
		JSONArray us = site.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			addUser(new JSONObject(us.getJSONObject(i).toString()));
		}
	}

	private JSONObject read(String name) throws IOException {
		try {
			return new JSONObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(name + ": " + e.getMessage(), e);
		}
	}

	// ---- HTTP ----

	static class ApiError extends RuntimeException {
		final int code;

		ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One request: host, path, the query and form/multipart parameters in order, the body and file parts. */
	static class Req {
		String host, path, method;
		byte[] body;
		final List<String[]> params = new ArrayList<>();
		final List<Part> parts = new ArrayList<>();

		String get(String name) {
			for (String[] p : params) {
				if (p[0].equals(name)) {
					return p[1];
				}
			}
			return null;
		}

		String need(String name) {
			String v = get(name);
			if (v == null || v.isEmpty()) {
				throw new ApiError(801, "missing " + name);
			}
			return v;
		}

		int needInt(String name) {
			try {
				return Integer.parseInt(need(name));
			} catch (NumberFormatException e) {
				throw new ApiError(801, "bad " + name);
			}
		}

		/** The object id: the first `id` (the app id comes as `appid`). */
		String objectId() {
			List<String> ids = new ArrayList<>();
			for (String[] p : params) {
				if (p[0].equals("id")) {
					ids.add(p[1]);
				}
			}
			return ids.isEmpty() ? null : ids.get(0);
		}

		String needObjectId() {
			String id = objectId();
			if (id == null || id.isEmpty()) {
				throw new ApiError(801, "missing id");
			}
			return id;
		}
	}

	static class Part {
		final String name, filename;
		final byte[] data;

		Part(String name, String filename, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.data = data;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			r.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			r.path = uri.getRawPath();
			r.method = ex.getRequestMethod();
			r.body = ex.getRequestBody().readAllBytes();
			parseQuery(uri.getRawQuery(), r);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseQuery(new String(r.body, StandardCharsets.UTF_8), r);
			} else if (type != null && type.startsWith("multipart/form-data")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
				if (m.find()) {
					parseMultipart(r.body, m.group(1), r);
				}
			}
			boolean known = r.host.equals(NEWS_HOST) || r.host.equals(MEDIA_HOST);
			if (known && (r.path.equals("/api/server") || (r.path.equals("/api/user") && r.host.equals(NEWS_HOST)))) {
				synchronized (this) {
					received.add(r.get("cmd"));
				}
				JSONObject reply;
				try {
					reply = api(r);
				} catch (ApiError e) {
					reply = new JSONObject().put("code", e.code).put("msg", e.getMessage());
				}
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] data = known ? file(r.path) : null;
				if (data == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, contentType(r.path), data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private static void parseQuery(String query, Req r) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// the client does not encode values: keep it as sent
			}
			r.params.add(new String[] { name, value });
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] b = new byte[body.length + 2];
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0 && pos + delim.length + 2 <= b.length && b[pos + delim.length] != '-') {
			int start = pos + delim.length + 2;
			int next = indexOf(b, delim, start);
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, headEnd + 4, next);
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (filename == null) {
				r.params.add(new String[] { name, new String(data, StandardCharsets.UTF_8) });
			} else {
				r.parts.add(new Part(name, filename, data));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] p, int from) {
		outer: for (int i = from; i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) {
				if (b[i + j] != p[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private synchronized byte[] file(String path) throws IOException {
		if (files.containsKey(path)) {
			return files.get(path);
		}
		if (path.contains("..")) {
			return null;
		}
		File f = new File(new File(dataDir, "www"), path);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private static String contentType(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "gif": return "image/gif";
		case "html": return "text/html; charset=utf-8";
		case "apk": return "application/vnd.android.package-archive";
		case "mp4": return "video/mp4";
		case "mp3": return "audio/mpeg";
		case "m3u8": return "application/vnd.apple.mpegurl";
		default: return "application/octet-stream";
		}
	}

	// ---- API ----

	private synchronized JSONObject api(Req r) throws JSONException {
		String cmd = r.need("cmd");
		String where = r.host.equals(MEDIA_HOST) ? "media:" : r.path.equals("/api/user") ? "user:" : "news:";
		String token = r.need("token"), sign = r.need("sign");
		String expected = (where + cmd).equals("news:checkupdate") ? Digest.md5("checkupdate:" + token)
				: Digest.md5(token + ":" + SECRET + ":" + r.need("t"));
		if (!token.equals(TOKEN) || !sign.equals(expected)) {
			throw new ApiError(802, "bad sign");
		}
		String id = r.objectId();
		switch (where + cmd) {
		case "news:checkupdate": {
			JSONObject u = site.getJSONObject("upgrade");
			return ok().put("data", new JSONObject().put("version", u.getInt("version")).put("versionName", u.getString("versionName"))
					.put("versionBase", u.getInt("versionBase")).put("changes", u.getString("changes"))
					.put("url", "http://" + NEWS_HOST + u.getString("apk")));
		}
		case "news:getconfig":
			if (r.get("sid") != null) {
				session(r, true);
			} else {
				r.need("did");
			}
			return ok().put("data", new JSONObject().put("date_author", latestDiaryDate()).put("date_reporter", latestTime("getlist:382611")));
		case "news:gethomelist":
			return newsPage(r, id != null && lists.has("gethomelist:" + id) ? "gethomelist:" + id : "gethomelist");
		case "news:getvideolist":
		case "news:getnewslist":
			return newsPage(r, cmd + ":" + r.needObjectId());
		case "news:getlivelist":
		case "news:getservicelist":
		case "news:getotherlist":
			return newsPage(r, cmd);
		case "media:getlist":
			return newsPage(r, cmd + ":" + r.needObjectId());
		case "news:getcate":
			return page(r, toList(categories.getJSONArray("news")));
		case "media:getcate":
			return ok().put("data", categories.getJSONArray("media"));
		case "news:getvod":
		case "media:getvod":
		case "media:getaudio": {
			JSONObject n = item(r.needObjectId());
			r.need("type");
			n.put("visitNum", n.optInt("visitNum") + 1);
			return ok().put("data", counts(n, new JSONObject().put("url", n.optString("stream", n.optString("url")))));
		}
		case "news:getdetail": {
			id = r.needObjectId();
			boolean diary = r.need("type").equals("1111111") && diaries.containsKey(id);
			JSONObject n = diary ? diaries.get(id) : item(id);
			JSONObject data = new JSONObject();
			if (diary) {
				n.put("view", n.optInt("view") + 1);
				StringBuilder html = new StringBuilder(n.optString("desc"));
				JSONArray imgs = n.optJSONArray("imgs");
				for (int i = 0; imgs != null && i < imgs.length(); i++) {
					html.append("<p><img src=\"").append(imgs.getJSONObject(i).optString("img")).append("\"/></p>");
				}
				return ok().put("data", data.put("content", html.toString()).put("vid", "").put("comments", 0).put("comment", 0)
						.put("loveNum", n.optInt("love")).put("visitNum", n.optInt("view")));
			}
			n.put("visitNum", n.optInt("visitNum") + 1);
			return ok().put("data", counts(n, data.put("content", n.optString("content", "<p>" + n.optString("desc") + "</p>"))));
		}
		case "news:getdiarylist": {
			JSONObject author = authors.get(r.needObjectId());
			if (author == null) {
				throw new ApiError(404, "no such author");
			}
			return page(r, toList(author.getJSONArray("diaries"))).put("bgimg", author.optString("imageBg"));
		}
		case "media:getsplash":
			return ok().put("data", new JSONObject().put("img", site.getString("splash")));
		case "media:getsubject": {
			JSONObject s = subjects.optJSONObject(r.needObjectId());
			if (s == null) {
				throw new ApiError(404, "no such subject");
			}
			JSONArray contents = new JSONArray();
			JSONArray cs = s.getJSONArray("contents");
			for (int i = 0; i < cs.length(); i++) {
				JSONObject c = cs.getJSONObject(i);
				contents.put(new JSONObject().put("cate", c.getString("cate")).put("type", c.getInt("type")).put("news", news(c.getJSONArray("news"))));
			}
			JSONObject data = new JSONObject().put("focus", news(s.optJSONArray("focus"))).put("contents", contents);
			return ok().put("data", s.has("guess") ? data.put("guess", s.get("guess")) : data);
		}
		case "media:getauthorlist": {
			JSONArray data = new JSONArray();
			for (JSONObject a : authors.values()) {
				JSONArray ds = a.getJSONArray("diaries");
				JSONArray thumbs = new JSONArray();
				for (int i = 0; i < ds.length() && thumbs.length() < 3; i++) {
					JSONArray imgs = ds.getJSONObject(i).optJSONArray("imgs");
					if (imgs != null && imgs.length() > 0) {
						thumbs.put(imgs.getJSONObject(0).optString("img"));
					}
				}
				JSONObject o = copy(a, "id", "name", "image", "desc", "imageBg").put("thumbs", thumbs);
				data.put(ds.length() > 0 ? o.put("diary", ds.get(0)) : o);
			}
			return ok().put("data", data);
		}
		case "media:getmagma": {
			JSONObject album = albums.optJSONObject(r.needObjectId());
			if (album == null) {
				throw new ApiError(404, "no such album");
			}
			r.need("type");
			return ok().put("data", album);
		}
		case "news:getalbum": { // AlbumActivity (parseNewsList): the photos of a type-2 item, one page
			JSONObject album = albums.optJSONObject(r.needObjectId());
			if (album == null) {
				throw new ApiError(404, "no such album");
			}
			return ok().put("page", 1).put("total", 1).put("data", album);
		}
		// ---- news-api /api/user ----
		case "user:login": {
			JSONObject u = users.get(r.need("name"));
			if (u == null || !u.optString("pwd").equals(r.need("pwd"))) {
				throw new ApiError(426, "wrong user or password");
			}
			return userFields(u, ok());
		}
		case "user:regcode": {
			String mobile = mobile(r);
			Long sent = codeTimes.get(mobile);
			if (sent != null && System.currentTimeMillis() - sent < 60000) {
				throw new ApiError(411, "code already sent");
			}
			codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
			codeTimes.put(mobile, System.currentTimeMillis());
			System.out.println("regcode " + mobile + ": " + codes.get(mobile)); // the SMS
			return ok();
		}
		case "user:signup":
		case "user:getlostpwd": {
			String mobile = mobile(r);
			String code = r.need("code"), pwd = r.need("pwd");
			if (!code.matches("\\d{6}")) {
				throw new ApiError(413, "code must be 6 digits");
			}
			if (!pwd.matches("\\w{6,20}")) {
				throw new ApiError(412, "bad password");
			}
			if (!code.equals(codes.get(mobile))) {
				throw new ApiError(414, "code expired");
			}
			JSONObject u = users.get(mobile);
			if (cmd.equals("getlostpwd")) {
				if (u == null) {
					throw new ApiError(419, "no such user");
				}
				u.put("pwd", pwd);
				codes.remove(mobile);
				return ok();
			}
			if (u != null) {
				throw new ApiError(416, "user exists");
			}
			u = addUser(new JSONObject().put("username", mobile).put("pwd", pwd).put("userid", String.valueOf(20000 + serial++))
					.put("nickname", "用户" + mobile.substring(7)).put("img", "").put("unreadnum", 0).put("gold", 0).put("winrate", 0)
					.put("rank", "").put("rankid", 0).put("goldlogin", 0));
			codes.remove(mobile);
			return userFields(u, ok());
		}
		case "user:getuserinfo":
			return ok().put("data", userFields(session(r, true), new JSONObject()));
		case "user:changeportrait": {
			JSONObject u = session(r, true);
			if (r.body.length == 0) {
				throw new ApiError(801, "no image");
			}
			String path = "/avatar/" + u.getString("userid") + "-" + serial++ + ".png";
			files.put(path, r.body);
			u.put("img", "http://" + NEWS_HOST + path);
			return ok().put("img", u.getString("img"));
		}
		case "user:getmypost":
			return page(r, items(postsOf(session(r, true))));
		case "user:delmypost": {
			List<String> mine = postsOf(session(r, true));
			if (!mine.remove(r.needObjectId())) {
				throw new ApiError(404, "no such post");
			}
			items.remove(id);
			return ok();
		}
		case "user:postnews":
			return postNews(r, session(r, true));
		case "user:postlove": {
			session(r, false);
			id = r.needObjectId();
			if (items.containsKey(id)) {
				items.get(id).put("loveNum", items.get(id).optInt("loveNum") + 1);
			} else if (diaries.containsKey(id)) {
				diaries.get(id).put("love", diaries.get(id).optInt("love") + 1);
			} else {
				throw new ApiError(404, "no such news");
			}
			return ok();
		}
		case "user:share": {
			JSONObject u = session(r, false);
			int gold = u == null ? 0 : site.getInt("shareGold");
			if (u != null) {
				u.put("gold", u.optInt("gold") + gold);
			}
			return ok().put("gold", gold);
		}
		default:
			throw new ApiError(404, "unknown cmd " + cmd);
		}
	}

	/**
	 * postnews (multipart or form POST on /api/user, sid required): params title, content, type (default 1); each file
	 * part is kept and served at /upload/...; the post becomes a news item of the user's (getmypost, delmypost).
	 */
	private JSONObject postNews(Req r, JSONObject u) throws JSONException {
		String title = r.get("title"), content = r.get("content");
		if ((title == null || title.isEmpty()) && (content == null || content.isEmpty())) {
			throw new ApiError(801, "missing title/content");
		}
		content = content == null ? "" : content;
		String id = String.valueOf(90000 + serial++);
		JSONObject n = new JSONObject().put("id", id)
				.put("title", title != null && !title.isEmpty() ? title : content.substring(0, Math.min(20, content.length())))
				.put("desc", content).put("type", r.get("type") == null ? 1 : Integer.parseInt(r.get("type")))
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("from", u.optString("nickname"))
				.put("author", u.optString("nickname")).put("url", "").put("img", "").put("visitNum", 0).put("loveNum", 0);
		StringBuilder html = new StringBuilder("<p>" + content + "</p>");
		for (int i = 0; i < r.parts.size(); i++) {
			Part p = r.parts.get(i);
			String path = "/upload/" + id + "-" + i + (p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.')) : "");
			files.put(path, p.data);
			String url = "http://" + NEWS_HOST + path;
			n.put(i == 0 ? "img" : i == 1 ? "img2" : i == 2 ? "img3" : "img" + (i + 1), url);
			if (n.getInt("type") == 0 && i == r.parts.size() - 1) {
				n.put("stream", url);
			}
			html.append("<p><img src=\"").append(url).append("\"/></p>");
		}
		items.put(id, n.put("content", html.toString()));
		postsOf(u).add(0, id);
		return ok().put("id", id);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 200).put("msg", "ok");
	}

	private JSONObject item(String id) {
		JSONObject n = items.get(id);
		if (n == null) {
			throw new ApiError(404, "no such news " + id);
		}
		return n;
	}

	private static JSONObject counts(JSONObject n, JSONObject data) throws JSONException {
		return data.put("vid", n.optString("vid")).put("comments", n.optInt("comments")).put("comment", n.optInt("comment"))
				.put("visitNum", n.optInt("visitNum")).put("loveNum", n.optInt("loveNum"));
	}

	/** P1: one page of a list of data/news.json (empty for a list it has not), focus on page 1 */
	private JSONObject newsPage(Req r, String key) throws JSONException {
		JSONObject reply = page(r, items(toStrings(lists.optJSONArray(key))));
		if (reply.getInt("page") == 1 && focus.has(key)) {
			reply.put("focus", news(focus.getJSONArray(key)));
		}
		return reply;
	}

	/** Pages count from 1 (the callers ask for page 1 first and then result.page + 1); total is the page count. */
	private static JSONObject page(Req r, List<JSONObject> all) throws JSONException {
		int page = r.needInt("page"), size = r.needInt("size");
		if (page < 1 || size < 1) {
			throw new ApiError(801, "bad page or size");
		}
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
			data.put(all.get(i));
		}
		return ok().put("page", page).put("total", (all.size() + size - 1) / size).put("data", data);
	}

	private List<JSONObject> items(List<String> ids) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (String id : ids) {
			if (items.containsKey(id)) {
				out.add(copy(items.get(id), NEWS_FIELDS));
			}
		}
		return out;
	}

	private JSONArray news(JSONArray ids) throws JSONException {
		return new JSONArray(items(toStrings(ids)));
	}

	private static List<String> toStrings(JSONArray a) throws JSONException {
		List<String> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.getString(i));
		}
		return out;
	}

	private static List<JSONObject> toList(JSONArray a) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	private static JSONObject copy(JSONObject from, String... fields) throws JSONException {
		JSONObject o = new JSONObject();
		for (String f : fields) {
			if (from.has(f)) {
				o.put(f, from.get(f));
			}
		}
		return o;
	}

	private String latestDiaryDate() throws JSONException {
		String latest = "";
		for (JSONObject d : diaries.values()) {
			latest = d.getString("date").compareTo(latest) > 0 ? d.getString("date") : latest;
		}
		return latest.isEmpty() ? "" : latest + ":00";
	}

	private String latestTime(String list) throws JSONException {
		String latest = "";
		for (JSONObject n : items(toStrings(lists.optJSONArray(list)))) {
			latest = n.getString("time").compareTo(latest) > 0 ? n.getString("time") : latest;
		}
		return latest;
	}

	private JSONObject addUser(JSONObject u) throws JSONException {
		users.put(u.getString("username"), u);
		sessions.put(u.getString("userid"), u);
		return u;
	}

	private static JSONObject userFields(JSONObject u, JSONObject into) throws JSONException {
		for (String f : USER_FIELDS) {
			into.put(f, u.opt(f));
		}
		return into;
	}

	/** The user that `sid` names; 420 for an unknown sid, 801 when required and missing. */
	private JSONObject session(Req r, boolean required) throws JSONException {
		String sid = r.get("sid");
		if (sid == null || sid.isEmpty()) {
			if (required) {
				throw new ApiError(801, "missing sid");
			}
			return null;
		}
		JSONObject u = sessions.get(sid);
		if (u == null) {
			throw new ApiError(420, "session expired");
		}
		return u;
	}

	private List<String> postsOf(JSONObject u) throws JSONException {
		return posts.computeIfAbsent(u.getString("userid"), k -> new ArrayList<>());
	}

	private static String mobile(Req r) {
		String name = r.need("name");
		if (!name.matches("\\d{11}")) {
			throw new ApiError(410, "bad mobile number");
		}
		return name;
	}
}
