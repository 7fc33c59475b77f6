/*
 * Stand-in for the ringtone catalog server, which cannot be had here: a small in-memory HTTP server
 * seeded from stubs/catalog (catalog.json, audio/, thumbs/) that answers the catalog API the app uses
 * on http://localhost:8765. Every start() begins with fresh state; uploaded files go to a temp directory
 * that stop() removes. JDK HttpServer plus Gson only.
 */
package catalogserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.*;

/**
 * Loads catalog.json with Gson into in-memory state: ringtones in a TreeMap by id, user names by
 * ANDROID_ID, and uploaded audio by stored file name. It then binds a loopback HttpServer whose
 * single "/" context passes every exchange to handle on a four-thread pool. handle reads the body
 * and asks route for a Reply. A thrown Fail becomes its status and JSON body, and any other
 * RuntimeException becomes a 500; HEAD requests get headers only. route dispatches on method and
 * path to file downloads, listing (filtered, sorted, id as tie-breaker, then paged), rating that
 * replaces an earlier vote from the same ip, multipart upload into the temp directory, login,
 * register, and a version check against latestVersionCode. Code that reads or changes the shared
 * maps is synchronized on the server instance, because requests run in parallel.
 */
public class CatalogServer {
	public static final int PORT = 8765;
	public static final String BASE_URL = "http://localhost:" + PORT;
	private static final File CATALOG = new File("stubs/catalog");
	private static final String DEFAULT_THUMB = "default.png";
	private static final Pattern USER_NAME = Pattern.compile("^[a-zA-Z0-9 ]{2,}$");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Map<String, Comparator<Ringtone>> SORTS = Map.of(
			"downloads", Comparator.comparingInt((Ringtone r) -> -r.download_count),
			"rating", Comparator.comparingDouble((Ringtone r) -> -r.avg_rating),
			"new", Comparator.comparingLong((Ringtone r) -> -r.id),
			"title", Comparator.comparing((Ringtone r) -> r.title, String.CASE_INSENSITIVE_ORDER));

	/** A stored ringtone; ringtone and thumbnail hold file names (responses carry full URLs). */
	public static class Ringtone {
		public long id;
		public String title, artist, ringtone, thumbnail;
		public int download_count, total_votes;
		public float avg_rating;
		public String user_name, category_name;
		/** ANDROID_ID of the uploader, null for catalog ringtones not uploaded by a user. */
		public String uploader;
		/** Where the audio bytes are stored. */
		public transient File file;
		transient double ratingSum;
		transient Map<String, Integer> votes = new HashMap<>();
	}

	static class Category { int cat_id; String category_name, active; }

	static class User { String android_id, user_name; }

	static class Settings { int version_code; String market_url, title, message, yes_button, no_button; }

	static class Catalog { Settings settings; List<Category> categories; List<Ringtone> ringtones; List<User> users; }

	record Reply(int code, String type, byte[] bytes) { }

	record Part(String filename, byte[] bytes) { }

	/** Thrown to answer with an error status and JSON body. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;
		final JsonObject body;

		Fail(int code, JsonObject body) {
			super(null, null, false, false);
			this.code = code;
			this.body = body;
		}
	}

	public volatile int latestVersionCode;
	private final Settings settings;
	private final List<Category> categories = new ArrayList<>();
	private final Map<Long, Ringtone> ringtones = new TreeMap<>();
	private final Map<String, String> users = new HashMap<>();
	private final Map<String, File> uploads = new HashMap<>();
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final HttpServer server;
	private final File uploadDir;
	private long nextId = 1;

	private CatalogServer(File dir) throws IOException {
		Catalog c;
		try (Reader in = Files.newBufferedReader(new File(dir, "catalog.json").toPath(), StandardCharsets.UTF_8)) {
			c = GSON.fromJson(in, Catalog.class);
		}
		settings = c.settings;
		latestVersionCode = settings.version_code;
		categories.addAll(c.categories);
		categories.sort(Comparator.comparingInt(k -> k.cat_id));
		for (User u : c.users) {
			users.put(u.android_id, u.user_name);
		}
		for (Ringtone r : c.ringtones) {
			r.ratingSum = (double) r.avg_rating * r.total_votes;
			r.file = new File(dir, "audio/" + r.ringtone);
			ringtones.put(r.id, r);
			nextId = Math.max(nextId, r.id + 1);
		}
		server = HttpServer.create();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 32);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		uploadDir = Files.createTempDirectory("catalogserver").toFile();
	}

	/** Starts a fresh server on PORT with the data of stubs/catalog (relative to the working directory). */
	public static CatalogServer start() {
		try {
			CatalogServer s = new CatalogServer(CATALOG);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Stops at once, frees the port and removes uploaded files. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		File[] files = uploadDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		uploadDir.delete();
	}

	public static void main(String[] args) {
		CatalogServer s = start();
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println(BASE_URL + "/");
	}

	public synchronized Ringtone ringtone(long id) {
		return ringtones.get(id);
	}

	public synchronized String userName(String androidId) {
		return users.get(androidId);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Reply reply;
			try {
				reply = route(ex, body);
			} catch (Fail f) {
				reply = json(f.code, f.body);
			} catch (RuntimeException e) {
				reply = json(500, error(e.toString()));
			}
			ex.getResponseHeaders().set("Content-Type", reply.type);
			boolean head = ex.getRequestMethod().equals("HEAD");
			if (head) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.bytes.length));
			}
			ex.sendResponseHeaders(reply.code, head || reply.bytes.length == 0 ? -1 : reply.bytes.length);
			if (!head && reply.bytes.length > 0) {
				ex.getResponseBody().write(reply.bytes);
			}
		} finally {
			ex.close();
		}
	}

	private Reply route(HttpExchange ex, byte[] body) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (method.equals("POST") && path.equals("/ringtones/upload")) {
			return json(200, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
		}
		if (!method.equals("GET") && !method.equals("HEAD")) {
			throw new Fail(404, error("not found"));
		}
		if (path.startsWith("/files/audio/")) {
			return file("audio", path.substring("/files/audio/".length()));
		}
		if (path.startsWith("/files/thumbs/")) {
			return file("thumbs", path.substring("/files/thumbs/".length()));
		}
		switch (path) {
			case "/categories":
				return json(200, categories());
			case "/ringtones/top":
				return json(200, list(Map.of(), "downloads", 0, 20));
			case "/ringtones/new":
				return json(200, list(Map.of(), "new", 0, 20));
			case "/ringtones/list":
				String sort = optional(q, "sort");
				return json(200, list(q, sort == null ? "downloads" : sort, count(q, "start", 0), count(q, "num", 10)));
			case "/ringtones/rate":
				return json(200, rate(q));
			case "/users/login":
				return json(200, login(q));
			case "/users/register":
				return json(200, register(q));
			case "/version":
				return json(200, version(q));
			default:
				throw new Fail(404, error("not found"));
		}
	}

	private synchronized JsonObject categories() {
		List<Category> active = new ArrayList<>();
		for (Category c : categories) {
			if ("1".equals(c.active)) {
				active.add(c);
			}
		}
		return object("categories", active);
	}

	private synchronized JsonObject list(Map<String, String> q, String sort, int start, int num) {
		Comparator<Ringtone> order = SORTS.get(sort);
		if (order == null) {
			throw new Fail(400, error("unknown sort " + sort));
		}
		String category = optional(q, "category");
		String search = optional(q, "search");
		String needle = search == null ? null : search.toLowerCase(Locale.ROOT);
		String artist = optional(q, "artist");
		String user = optional(q, "user");
		JsonArray arr = new JsonArray();
		ringtones.values().stream()
				.filter(r -> category == null || category.equals(r.category_name))
				.filter(r -> needle == null || r.title.toLowerCase(Locale.ROOT).contains(needle)
						|| r.artist.toLowerCase(Locale.ROOT).contains(needle))
				.filter(r -> artist == null || artist.equalsIgnoreCase(r.artist))
				.filter(r -> user == null || user.equals(r.uploader))
				.sorted(order.thenComparingLong(r -> r.id))
				.skip(start).limit(num)
				.forEach(r -> arr.add(toJson(r)));
		return object("ringtones", arr);
	}

	private static JsonObject toJson(Ringtone r) {
		JsonObject o = new JsonObject();
		o.addProperty("id", r.id);
		o.addProperty("title", r.title);
		o.addProperty("artist", r.artist);
		o.addProperty("ringtone", BASE_URL + "/files/audio/" + r.ringtone);
		o.addProperty("thumbnail", BASE_URL + "/files/thumbs/" + r.thumbnail);
		o.addProperty("download_count", r.download_count);
		o.addProperty("avg_rating", r.avg_rating);
		o.addProperty("total_votes", r.total_votes);
		o.addProperty("user_name", r.user_name);
		o.addProperty("category_name", r.category_name);
		return o;
	}

	private synchronized JsonObject rate(Map<String, String> q) {
		long id = number(q, "id");
		long rating = number(q, "rating");
		String ip = optional(q, "ip");
		if (rating < 1 || rating > 5 || ip == null) {
			throw new Fail(400, error("need ip and a rating 1..5"));
		}
		Ringtone r = ringtones.get(id);
		if (r == null) {
			throw new Fail(404, error("no ringtone " + id));
		}
		Integer old = r.votes.put(ip, (int) rating);
		if (old == null) {
			r.total_votes++;
		} else {
			r.ratingSum -= old;
		}
		r.ratingSum += rating;
		r.avg_rating = (float) (r.ratingSum / r.total_votes);
		JsonObject o = object("avg_rating", r.avg_rating);
		o.addProperty("total_votes", r.total_votes);
		return o;
	}

	private synchronized JsonObject upload(String contentType, byte[] body) throws IOException {
		Map<String, Object> parts = contentType == null ? null : multipart(body, contentType);
		if (parts == null) {
			throw new Fail(400, success(false));
		}
		String artist = text(parts, "artist");
		String title = text(parts, "title");
		String catId = text(parts, "category");
		String androidId = text(parts, "android_id");
		Category category = null;
		for (Category c : categories) {
			if (String.valueOf(c.cat_id).equals(catId == null ? null : catId.trim()) && "1".equals(c.active)) {
				category = c;
			}
		}
		if (artist == null || title == null || category == null || androidId == null
				|| !(parts.get("file") instanceof Part part) || part.filename.isEmpty()) {
			throw new Fail(400, success(false));
		}
		Ringtone r = new Ringtone();
		r.id = nextId++;
		r.ringtone = r.id + "-" + part.filename.replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("\\.{2,}", ".");
		r.file = new File(uploadDir, r.ringtone);
		Files.write(r.file.toPath(), part.bytes);
		uploads.put(r.ringtone, r.file);
		r.title = title;
		r.artist = artist;
		r.thumbnail = DEFAULT_THUMB;
		r.category_name = category.category_name;
		String username = text(parts, "username");
		r.user_name = username != null ? username : users.getOrDefault(androidId, "");
		r.uploader = androidId;
		ringtones.put(r.id, r);
		JsonObject o = success(true);
		o.addProperty("id", r.id);
		return o;
	}

	private synchronized JsonObject login(Map<String, String> q) {
		String id = optional(q, "id");
		if (id == null) {
			throw new Fail(400, error("missing id"));
		}
		String name = users.get(id);
		JsonObject o = object("registered", name != null);
		if (name != null) {
			o.addProperty("user_name", name);
		}
		return o;
	}

	private synchronized JsonObject register(Map<String, String> q) {
		String id = optional(q, "id");
		String name = q.get("name");
		if (id == null) {
			throw new Fail(400, success(false));
		}
		// A refused name is an answer, not an error: the app tells it apart from a lost connection.
		if (name == null || !USER_NAME.matcher(name).matches()) {
			return success(false);
		}
		for (Map.Entry<String, String> e : users.entrySet()) {
			if (e.getValue().equals(name) && !e.getKey().equals(id)) {
				return success(false);
			}
		}
		users.put(id, name);
		return success(true);
	}

	private JsonObject version(Map<String, String> q) {
		long code = number(q, "code");
		JsonObject o = new JsonObject();
		if (code < latestVersionCode) {
			o.addProperty("marketUrl", settings.market_url);
			o.addProperty("title", settings.title);
			o.addProperty("message", settings.message);
			o.addProperty("yesButton", settings.yes_button);
			o.addProperty("noButton", settings.no_button);
		}
		return o;
	}

	private Reply file(String dir, String name) throws IOException {
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) {
			throw new Fail(404, error("not found"));
		}
		File f;
		synchronized (this) {
			f = dir.equals("audio") ? uploads.get(name) : null;
		}
		if (f == null) {
			f = new File(CATALOG, dir + "/" + name);
		}
		if (!f.isFile()) {
			throw new Fail(404, error("not found"));
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/x-wav" : "audio/mpeg";
		return new Reply(200, type, Files.readAllBytes(f.toPath()));
	}

	/** Parses multipart/form-data: text fields become Strings, parts with a filename become Parts. */
	static Map<String, Object> multipart(byte[] body, String contentType) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !m.find()) {
			return null;
		}
		byte[] delimiter = ("\r\n--" + m.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Object> parts = new HashMap<>();
		int pos = indexOf(data, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
				return parts;
			}
			int headersEnd = indexOf(data, blank, start);
			int next = headersEnd < 0 ? -1 : indexOf(data, delimiter, headersEnd + blank.length);
			if (next < 0) {
				return null;
			}
			String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, headersEnd + blank.length, next);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (name != null) {
				parts.putIfAbsent(name, filename == null ? new String(content, StandardCharsets.UTF_8) : new Part(filename, content));
			}
			pos = next;
		}
		return null;
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("(?i)(?<![a-z])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String text(Map<String, Object> parts, String name) {
		return parts.get(name) instanceof String s && !s.isBlank() ? s : null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) {
			return q;
		}
		try {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
				q.putIfAbsent(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		} catch (IllegalArgumentException e) {
			throw new Fail(400, error("bad query"));
		}
		return q;
	}

	/** A query parameter, null when absent or empty. */
	private static String optional(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null || v.isEmpty() ? null : v;
	}

	private static long number(Map<String, String> q, String key) {
		try {
			return Long.parseLong(q.get(key));
		} catch (NumberFormatException e) {
			throw new Fail(400, error(key + " must be a number"));
		}
	}

	private static int count(Map<String, String> q, String key, int fallback) {
		if (optional(q, key) == null) {
			return fallback;
		}
		long n = number(q, key);
		if (n < 0 || n > Integer.MAX_VALUE) {
			throw new Fail(400, error(key + " must not be negative"));
		}
		return (int) n;
	}

	private static JsonObject object(String key, Object value) {
		JsonObject o = new JsonObject();
		o.add(key, GSON.toJsonTree(value));
		return o;
	}

	private static JsonObject success(boolean ok) {
		return object("success", ok);
	}

	private static JsonObject error(String message) {
		return object("error", message);
	}

	private static Reply json(int code, JsonElement body) {
		return new Reply(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}
}
