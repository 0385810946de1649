// Stand-in for the market server the user-centre SDK posts to (/ucsdk.php, gzip JSON naming its
// request in KEY). It runs on 127.0.0.1 on a port the OS picks, records every request and answers
// CODE 200 (or the code a test sets for a KEY). It holds no key for the replies that must be
// signed for the SDK's PUB_KEY, so it declines CHECK_PLUGIN_VALID and SDK_PLUGIN_UPDATE: unless a
// test sets another code, it answers them with CODE 403 and no DATA, never "valid" nor an update.
// A test that sets CODE 200 for them gets an unsigned, empty DATA, which the SDK itself judges.
package com.priravan.stubs.market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class MarketServer {

	public static final String PATH = "/ucsdk.php";

	/** The CODE a request is declined with when its reply would have to be signed. */
	public static final int REFUSED = 403;

	private final List<JSONObject> mRequests = new CopyOnWriteArrayList<JSONObject>();

	private final Map<String, Integer> mCodes = new ConcurrentHashMap<String, Integer>();

	private HttpServer mServer;

	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext(PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		mServer.start();
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/** The address to give the SDK (HttpEngine.setMainUrl); the SDK adds PATH. */
	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** Every request received, as the JSON the SDK sent, in order. */
	public List<JSONObject> requests() {
		return mRequests;
	}

	/** The requests whose KEY is key. */
	public List<JSONObject> requests(String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject json : mRequests) {
			if (key.equals(json.optString("KEY"))) {
				list.add(json);
			}
		}
		return list;
	}

	/** The CODE answered to requests with this KEY from now on (unless set: 200, or REFUSED for a signed reply). */
	public void setCode(String key, int code) {
		mCodes.put(key, code);
	}

	private void answer(HttpExchange exchange) throws IOException {
		int code = 400;
		String msg = "bad request";
		JSONObject reply = new JSONObject();
		try {
			JSONObject request = new JSONObject(new String(unzip(readAll(exchange.getRequestBody())), "UTF-8"));
			mRequests.add(request);
			String key = request.optString("KEY");
			Integer set = mCodes.get(key);
			// the reply would have to be signed for PUB_KEY: there is no key here
			boolean signed = "CHECK_PLUGIN_VALID".equals(key) || "SDK_PLUGIN_UPDATE".equals(key);
			code = set != null ? set : signed ? REFUSED : 200;
			msg = code == 200 ? "ok" : "refused";
			if (signed && code == 200) {
				reply.put("DATA", "");
			}
		} catch (Exception e) {
			// not gzip JSON: answered as a bad request
		}
		byte[] body;
		try {
			reply.put("CODE", code);
			reply.put("MSG", msg);
			body = zip(reply.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	private static byte[] unzip(byte[] data) throws IOException {
		return readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(data)));
	}

	private static byte[] zip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		gzip.close();
		return out.toByteArray();
	}
}
