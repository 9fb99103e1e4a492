// Stand-in for Google's shut-down GCM push service (POST https://android.googleapis.com/gcm/send,
// the JSON form that gcm-server's Sender uses): a small HTTP server on 127.0.0.1 that accepts a
// send for registration ids that a device registered through the GoogleCloudMessaging stand-in
// and hands the message's data to that device.
package pushstub;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class PushServer {

	private final HttpServer http;
	private final AtomicLong ids = new AtomicLong();

	private PushServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/gcm/send", this::handle);
		http.start();
	}

	public static PushServer start() throws IOException {
		return new PushServer();
	}

	/** The send address, e.g. "http://127.0.0.1:41235/gcm/send". */
	public String sendURL() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/gcm/send";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange pExchange) throws IOException {
		String lAuth = pExchange.getRequestHeaders().getFirst("Authorization");
		if (!"POST".equals(pExchange.getRequestMethod()) || lAuth == null || !lAuth.startsWith("key=")) {
			reply(pExchange, "POST".equals(pExchange.getRequestMethod()) ? 401 : 405, "");
			return;
		}
		JsonObject lRequest = JsonParser.parseReader(new InputStreamReader(pExchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
		Map<String, String> lData = new LinkedHashMap<>();
		if (lRequest.has("data")) {
			for (Map.Entry<String, JsonElement> lEntry : lRequest.getAsJsonObject("data").entrySet()) {
				lData.put(lEntry.getKey(), lEntry.getValue().getAsString());
			}
		}
		List<Map<String, String>> lResults = new ArrayList<>();
		int lSuccess = 0;
		for (JsonElement lId : lRequest.getAsJsonArray("registration_ids")) {
			Map<String, String> lResult = new LinkedHashMap<>();
			if (GoogleCloudMessaging.deliver(lId.getAsString(), lData)) {
				lResult.put("message_id", "0:" + ids.incrementAndGet());
				lSuccess++;
			} else {
				lResult.put("error", "NotRegistered");
			}
			lResults.add(lResult);
		}
		Map<String, Object> lReply = new LinkedHashMap<>();
		lReply.put("multicast_id", ids.incrementAndGet());
		lReply.put("success", lSuccess);
		lReply.put("failure", lResults.size() - lSuccess);
		lReply.put("canonical_ids", 0);
		lReply.put("results", lResults);
		reply(pExchange, 200, new Gson().toJson(lReply));
	}

	private static void reply(HttpExchange pExchange, int pCode, String pBody) throws IOException {
		byte[] lBytes = pBody.getBytes(StandardCharsets.UTF_8);
		pExchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		pExchange.sendResponseHeaders(pCode, lBytes.length == 0 ? -1 : lBytes.length);
		try (OutputStream lOut = pExchange.getResponseBody()) {
			lOut.write(lBytes);
		}
	}
}
