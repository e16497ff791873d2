// Stand-in for the app's server, on this machine: channel config, device report and subscription query.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syretro.scanplus.play.AdIds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AppServer implements HttpHandler {

	/** Whether subscription queries answer paid; only a test's own call sets it. */
	public static volatile boolean paid;
	/** The device reports received, decrypted. */
	public static final List<String> reports = new CopyOnWriteArrayList<>();

	private static HttpServer server;

	/** Starts the server at the port of the manifest's API_BASE setting. */
	public static synchronized void start(String base) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("localhost", URI.create(base).getPort()), 0);
			server.createContext("/", new AppServer());
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			String body = read(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/channel/config")) {
				JSONObject config = new JSONObject(read(AppServer.class.getResourceAsStream("/channels.json")))
						.optJSONObject(new JSONObject(decrypt(body)).optString("appId"));
				answer = config == null ? "{\"retCode\":1}" : new JSONObject().put("retCode", 0).put("data", config.toString()).toString();
			} else if (path.endsWith("/device/report")) {
				String report = decrypt(body);
				reports.add(report);
				System.out.println("device report: " + report);
				answer = "{\"retCode\":0}";
			} else if (path.endsWith("/subscription/query") && "querysubscription".equals(new JSONObject(body).optString("act"))) {
				answer = paid ? "{\"retCode\":0}" : "{\"retCode\":1,\"msg\":\"unpaid\"}";
			} else {
				answer = "{\"retCode\":404}";
			}
		} catch (Exception e) {
			answer = "{\"retCode\":400}";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** Undoes Utils.encrypt: Base64, then AES with the MD5 of the app's secret key. */
	private static String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(AdIds.secretKey.getBytes("UTF-8")), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
	}
}
