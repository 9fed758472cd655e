// Stand-in for the app's remote server (R.string.domainName = http://127.0.0.1:18080/): a small HTTP server
// answering the app's calls from the plain data in stubs/data/ and what the app uploads.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

	public static final int DEFAULT_PORT = 18080;

	/** One call of the server: reads the request, sends the reply. */
	public interface Call {
		void handle(Req req) throws Exception;
	}

	private static final Map<String, Call> CALLS = new ConcurrentHashMap<>();
	/** Set once the server runs: the JVM-wide mark, as Robolectric loads this class once per sandbox. */
	private static final String PORT_PROPERTY = "stubs.server.port";
	private static HttpServer server;

	private StubServer() {
	}

	/** Each area file registers its paths here, one line per area. */
	private static void registerAll() throws IOException {
		AccountCalls.register();
		MoneyCalls.register();
		VersionCalls.register();
		LessonCalls.register();
		PracticeCalls.register();
		RecordCalls.register();
		MessageCalls.register();
		ExamCalls.register();
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("stub server at " + baseUrl());
		new CountDownLatch(1).await();
	}

	/** Starts the server on the default port once per JVM; later calls do nothing. */
	public static void start() throws IOException {
		start(DEFAULT_PORT);
	}

	public static synchronized void start(int onPort) throws IOException {
		if (server != null || System.getProperty(PORT_PROPERTY) != null) {
			return;
		}
		registerAll();
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", onPort), 50);
		s.createContext("/", StubServer::dispatch);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		// The server's dispatcher thread takes its daemon flag from the thread that starts it.
		Thread starter = new Thread(s::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		server = s;
		System.setProperty(PORT_PROPERTY, String.valueOf(s.getAddress().getPort()));
	}

	/**
	 * Registers a call. A path is relative, without a leading slash ("login"); one ending in "/"
	 * ("avatars/") takes every path below it.
	 */
	public static void on(String path, Call call) {
		CALLS.put(path, call);
	}

	/** The server's own absolute base URL, with a trailing slash, for the URLs it hands out. */
	public static String baseUrl() {
		return "http://127.0.0.1:" + System.getProperty(PORT_PROPERTY) + "/";
	}

	/** stubs/data/ (the project folder is the working directory under Maven and its tests). */
	public static Path dataDir() {
		return Path.of("stubs", "data");
	}

	/** Folder for what the app uploads, created on first use. */
	public static Path stateDir() throws IOException {
		return Files.createDirectories(Path.of("target", "stub-state"));
	}

	/** Rows of a tab-separated file in stubs/data/; blank lines and lines starting with '#' are skipped. */
	public static List<String[]> readTsv(String fileName) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(dataDir().resolve(fileName), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	/** A mutable list for replies; items are nested Lists or leaves (any object, written with toString). */
	public static List<Object> list(Object... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	/**
	 * The nested-list XML that SaxXmlWrite writes and SaxContentHandler reads back: a space after each
	 * list's opening tag, leaves as trimmed CDATA (null is ""). An empty or null root is written as
	 * {@code <a0></a0>}, which the app reads as null, unless emptyAsList: then an empty list is written
	 * as SaxXmlWrite writes it, {@code <a0> </a0>}, which the app reads as an empty list.
	 */
	public static String xml(List<?> data, boolean emptyAsList) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (data == null || data.isEmpty() && !emptyAsList) {
			return sb.append("<a0></a0>").toString();
		}
		writeList(sb, data, "0");
		return sb.toString();
	}

	private static void writeList(StringBuilder sb, List<?> data, String name) {
		sb.append("<a").append(name).append("> ");
		for (int i = 0; i < data.size(); i++) {
			Object item = data.get(i);
			if (item instanceof List) {
				writeList(sb, (List<?>) item, name + i);
			} else {
				// Leaves are sent trimmed.
				String value = item == null ? "" : item.toString().trim();
				if (value.contains("]]>")) {
					throw new IllegalArgumentException("]]> in a reply value: " + value);
				}
				sb.append("<a").append(name).append(i).append("><![CDATA[").append(value)
						.append("]]></a").append(name).append(i).append('>');
			}
		}
		sb.append("</a").append(name).append('>');
	}

	/** Replies 200 with the list as XML (see {@link #xml}); an empty list is read as null. */
	public static void reply(Req req, List<?> data) throws IOException {
		reply(req, data, false);
	}

	/** Replies 200 with the list as XML (see {@link #xml}). */
	public static void reply(Req req, List<?> data, boolean emptyAsList) throws IOException {
		send(req, 200, "text/xml; charset=UTF-8", xml(data, emptyAsList).getBytes(StandardCharsets.UTF_8));
	}

	public static void send(Req req, int status, String contentType, byte[] body) throws IOException {
		req.exchange.getResponseHeaders().set("Content-Type", contentType);
		req.exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = req.exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/**
	 * Serves a file with Content-Length; "Range: bytes=N-" gets 206 from N on, or 416 when N is past the
	 * end. A missing file gets 404.
	 */
	public static void serveFile(Req req, Path file, String contentType) throws IOException {
		if (!Files.isRegularFile(file)) {
			send(req, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		HttpExchange ex = req.exchange;
		long length = Files.size(file);
		long from = 0;
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range.trim());
		if (m.matches()) {
			from = Long.parseLong(m.group(1));
			if (from >= length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
			ex.sendResponseHeaders(206, length - from);
		} else {
			ex.sendResponseHeaders(200, length == 0 ? -1 : length);
		}
		try (SeekableByteChannel ch = Files.newByteChannel(file); OutputStream out = ex.getResponseBody()) {
			ch.position(from);
			Channels.newInputStream(ch).transferTo(out);
		}
	}

	private static void dispatch(HttpExchange ex) {
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		try {
			Call call = CALLS.get(path);
			for (int i = path.lastIndexOf('/'); call == null && i >= 0; i = path.lastIndexOf('/', i - 1)) {
				call = CALLS.get(path.substring(0, i + 1));
			}
			Req req = new Req(ex, path);
			if (call == null) {
				send(req, 404, "text/plain; charset=UTF-8", ("no call " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				call.handle(req);
			}
		} catch (Exception e) {
			System.err.println("stub server: " + ex.getRequestURI() + ": " + e);
			if (ex.getResponseCode() == -1) {
				try {
					ex.sendResponseHeaders(500, -1);
				} catch (IOException ignored) {
					// the client is gone
				}
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * Percent-decodes UTF-8. The app's query strings keep '+' as it is; form bodies use '+' for space.
	 * A '%' not followed by two hex digits is kept as it is.
	 */
	public static String decode(String s, boolean plusIsSpace) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int hi = c == '%' && i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
			int lo = hi >= 0 ? Character.digit(s.charAt(i + 2), 16) : -1;
			if (lo >= 0) {
				bytes.write(hi * 16 + lo);
				i += 2;
			} else if (c == '+' && plusIsSpace) {
				bytes.write(' ');
			} else {
				int cp = s.codePointAt(i);
				bytes.writeBytes(new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8));
				i += Character.charCount(cp) - 1;
			}
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	/** name=value pairs joined by '&'; the first of a repeated name wins. */
	public static Map<String, String> parsePairs(String s, boolean plusIsSpace) {
		Map<String, String> pairs = new LinkedHashMap<>();
		if (s != null) {
			for (String pair : s.split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					String name = decode(eq < 0 ? pair : pair.substring(0, eq), plusIsSpace);
					pairs.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1), plusIsSpace));
				}
			}
		}
		return pairs;
	}

	/** One request: its path, query, body and (for POST forms) form fields. */
	public static final class Req {
		public final HttpExchange exchange;
		/** Path without the leading slash, e.g. "login" or "avatars/1001-1.jpg". */
		public final String path;
		private final Map<String, String> query;
		private byte[] body;
		private Map<String, String> form;

		Req(HttpExchange exchange, String path) {
			this.exchange = exchange;
			this.path = path;
			this.query = parsePairs(exchange.getRequestURI().getRawQuery(), false);
		}

		/** A query-string value, decoded; null when absent. */
		public String query(String name) {
			return query.get(name);
		}

		/** A field of an application/x-www-form-urlencoded body, decoded; null when absent. */
		public synchronized String form(String name) throws IOException {
			if (form == null) {
				form = parsePairs(new String(body(), StandardCharsets.UTF_8), true);
			}
			return form.get(name);
		}

		/** The raw request body (read once). */
		public synchronized byte[] body() throws IOException {
			if (body == null) {
				try (InputStream in = exchange.getRequestBody()) {
					body = in.readAllBytes();
				}
			}
			return body;
		}
	}
}
