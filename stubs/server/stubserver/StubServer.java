// Stands in for the app's server: one form-POST URL, the field "tag" picks the action, JSON replies.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	private final Map<String, Handler> tags = new HashMap<String, Handler>();
	private HttpServer server;

	public static StubServer start(int port) throws Exception {
		StubServer s = new StubServer();
		CoreTags.register(s.tags);
		MoneyTags.register(s.tags);
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::serve);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] a) throws Exception {
		int port = a.length > 0 ? Integer.parseInt(a[0]) : 8080;
		start(port);
		System.out.println("stub server on http://127.0.0.1:" + port + "/");
	}

	private void serve(HttpExchange ex) {
		JSONObject reply;
		try {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(buf.toString("UTF-8"), p);
			Handler h = tags.get(p.get("tag"));
			reply = h == null ? fail("Unknown tag " + p.get("tag")) : h.handle(p);
		} catch (Exception e) {
			reply = fail(String.valueOf(e.getMessage()));
		}
		try {
			byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			ex.close();
		}
	}

	private static void parse(String s, Map<String, String> p) throws Exception {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static JSONObject reply(int success, String message, JSONArray parameters) {
		try {
			JSONObject o = new JSONObject().put("success", success).put("message", message);
			return parameters == null ? o : o.put("parameters", parameters);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static JSONObject ok(String message) {
		return reply(1, message, null);
	}

	public static JSONObject ok(JSONArray parameters) {
		return reply(1, "", parameters);
	}

	public static JSONObject fail(String message) {
		return reply(0, message, null);
	}

	public static java.sql.Date date(String s) {
		if (s == null || s.trim().isEmpty())
			return null;
		s = s.trim();
		try {
			SimpleDateFormat f = new SimpleDateFormat(s.indexOf('-') == 4 ? "yyyy-M-d" : "d-M-yyyy");
			f.setLenient(false);
			return new java.sql.Date(f.parse(s).getTime());
		} catch (java.text.ParseException e) {
			throw new RuntimeException("Bad date " + s);
		}
	}
}
