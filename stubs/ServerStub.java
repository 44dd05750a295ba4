/*
 * Stand-in for the app's two servers: the version-check/registration server and the
 * position-lookup server. Written for local runs and tests only; it is not the real server.
 * Run: java stubs/ServerStub.java [port]   (data files are read from stubs/ on every request;
 * override with -Dstub.versionFile=... and -Dstub.placesFile=...)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

public class ServerStub {
	private static final Map<Integer, HttpServer> SERVERS = new HashMap<>();
	private static final Set<String> DEVICES = ConcurrentHashMap.newKeySet();
	private static final String JSON = "application/json;charset=UTF-8";

	public static synchronized HttpServer start(int port) throws IOException {
		HttpServer s = SERVERS.get(port);
		if (s != null) return s;
		s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server-" + port);
			t.setDaemon(true);
			return t;
		}));
		s.createContext("/", ServerStub::handle);
		// the JDK dispatcher thread inherits daemon status from its starter, so start it from a daemon thread
		Thread starter = new Thread(s::start);
		starter.setDaemon(true);
		starter.start();
		try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		SERVERS.put(port, s);
		return s;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9900;
		start(port);
		System.out.println("stub server on http://127.0.0.1:" + port);
		try { Thread.currentThread().join(); } catch (InterruptedException ignored) { }
	}

	private static Path versionFile() { return Paths.get(System.getProperty("stub.versionFile", "stubs/version.properties")); }
	private static Path placesFile() { return Paths.get(System.getProperty("stub.placesFile", "stubs/places.csv")); }

	private static void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
			boolean api = path.equals("/system/other/clientversion") || path.equals("/assist/user/reg")
					|| path.equals("/gpstrans/api/Trans/transfer");
			if (!api) { serveFile(ex, path, method); return; }
			if (!method.equals("POST")) { send(ex, 405, JSON, err("method not allowed")); return; }
			Object parsed;
			try {
				String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				parsed = new Parser(text).parseAll();
			} catch (RuntimeException e) { parsed = null; }
			if (!(parsed instanceof Map)) { send(ex, 400, JSON, err("body is not a JSON object")); return; }
			Map<?, ?> body = (Map<?, ?>) parsed;
			if (path.equals("/system/other/clientversion")) version(ex);
			else if (path.equals("/assist/user/reg")) register(ex, body);
			else transfer(ex, body);
		} catch (RuntimeException e) {
			send(ex, 500, JSON, err(String.valueOf(e)));
		}
	}

	private static Properties loadVersion() throws IOException {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(versionFile(), StandardCharsets.UTF_8)) { p.load(r); }
		return p;
	}

	private static void version(HttpExchange ex) throws IOException {
		Properties p = loadVersion();
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		String file = p.getProperty("file", "").trim();
		send(ex, 200, JSON, "{\"ntspheader\":{\"errcode\":0,\"errmsg\":\"\"},\"version\":{\"version\":"
				+ Integer.parseInt(p.getProperty("version", "0").trim())
				+ ",\"versionname\":" + q(p.getProperty("versionname", "").trim())
				+ ",\"introduction\":" + q(p.getProperty("introduction", "").trim())
				+ ",\"url\":" + q("http://" + host + "/" + file) + "}}");
	}

	/** GET /<file>: only the file named in the version properties is served. */
	private static void serveFile(HttpExchange ex, String path, String method) throws IOException {
		String name = Files.exists(versionFile()) ? loadVersion().getProperty("file", "").trim() : "";
		if (name.isEmpty() || !path.equals("/" + name)) { send(ex, 404, JSON, err("not found")); return; }
		if (!method.equals("GET")) { send(ex, 405, JSON, err("method not allowed")); return; }
		Path dir = versionFile().toAbsolutePath().getParent();
		Path f = dir.resolve(name).normalize();
		if (!f.startsWith(dir) || !Files.isRegularFile(f)) { send(ex, 404, JSON, err("not found")); return; }
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(200, Files.size(f));
		try (OutputStream out = ex.getResponseBody()) { Files.copy(f, out); }
	}

	private static void register(HttpExchange ex, Map<?, ?> body) throws IOException {
		Object id = body.get("deviceid");
		String reply;
		if (!(id instanceof String) || ((String) id).isEmpty()) reply = header(1002, "no deviceid");
		else if (DEVICES.add((String) id)) reply = header(0, "ok");
		else reply = header(1001, "registered");
		send(ex, 200, JSON, "{" + reply + "}");
	}

	private static void transfer(HttpExchange ex, Map<?, ?> body) throws IOException {
		if (!(body.get("x") instanceof Double) || !(body.get("y") instanceof Double)) {
			send(ex, 400, JSON, err("x and y must be numbers")); return;
		}
		double lon = (Double) body.get("x"), lat = (Double) body.get("y"), best = Double.MAX_VALUE;
		String[] near = null;
		boolean header = true;
		for (String line : Files.readAllLines(placesFile(), StandardCharsets.UTF_8)) {
			line = line.replace("\uFEFF", "").trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			if (header) { header = false; continue; }
			String[] c = line.split(",", -1);
			if (c.length < 5) continue;
			double d = haversine(lat, lon, Double.parseDouble(c[3].trim()), Double.parseDouble(c[4].trim()));
			if (d < best) { best = d; near = c; }
		}
		if (near == null || best > 2000) { send(ex, 200, JSON, "{\"resultcode\":1,\"msg\":\"no place near\"}"); return; }
		send(ex, 200, JSON, "{\"resultcode\":0,\"data\":{\"city\":" + q(near[0].trim()) + ",\"district\":"
				+ q(near[1].trim()) + ",\"pos\":" + q(near[2].trim()) + "}}");
	}

	static double haversine(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static String header(int code, String msg) { return "\"ntspheader\":{\"errcode\":" + code + ",\"errmsg\":" + q(msg) + "}"; }
	private static String err(String msg) { return "{\"error\":" + q(msg) + "}"; }

	/** Quotes and escapes a string as a JSON string literal. */
	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default: if (c < 0x20) b.append(String.format("\\u%04x", (int) c)); else b.append(c);
			}
		}
		return b.append('"').toString();
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
	}

	/** Minimal recursive-descent JSON parser: Map, List, String, Double, Boolean, null. */
	static final class Parser {
		private final String s;
		private int i;
		Parser(String s) { this.s = s; }

		Object parseAll() { Object v = value(); ws(); if (i != s.length()) throw fail(); return v; }

		private Object value() {
			ws();
			if (i >= s.length()) throw fail();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++; ws();
				if (peek('}')) return m;
				do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (peek(','));
				expect('}');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++; ws();
				if (peek(']')) return l;
				do { l.add(value()); ws(); } while (peek(','));
				expect(']');
				return l;
			}
			if (c == '"') return string();
			if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
			if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
			if (s.startsWith("null", i)) { i += 4; return null; }
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			try { return Double.valueOf(s.substring(st, i)); } catch (NumberFormatException e) { throw fail(); }
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (true) {
				if (i >= s.length()) throw fail();
				char c = s.charAt(i++);
				if (c == '"') return b.toString();
				if (c != '\\') { b.append(c); continue; }
				if (i >= s.length()) throw fail();
				char e = s.charAt(i++);
				switch (e) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u':
						if (i + 4 > s.length()) throw fail();
						b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					case '"': case '\\': case '/': b.append(e); break;
					default: throw fail();
				}
			}
		}

		private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
		private boolean peek(char c) { if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
		private void expect(char c) { if (!peek(c)) throw fail(); }
		private RuntimeException fail() { return new IllegalArgumentException("bad JSON at " + i); }
	}
}
