/*
 * Stand-in for the app's servers (they can't be had here): one small HTTP server that the code's
 * host names reach through the JVM hosts file, keeping its state in memory. The member server
 * (members.example) keeps what each phone tells it at start; MemberServer keeps the accounts.
 * The member calls come over TLS on port 443, with the key and certificate of the keystore that
 * javax.net.ssl.keyStore names (the build makes it with keytool, and the JVM trusts it).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class StandInServer {
	private final HttpServer mServer;
	private final HttpsServer mSecureServer;

	public final MemberServer members;

	/** What members.example was told: one map of query fields per call. */
	public final List<Map<String, String>> memberPhones = new CopyOnWriteArrayList<Map<String, String>>();

	/** Listens where the hosts file points the code's host names. */
	public StandInServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("bike-service.example"), port), 0);
		mSecureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("bike-service.example"), 443), 0);
		try {
			// the JVM's default context holds the key and certificate that javax.net.ssl.keyStore
			// names
			mSecureServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		mSecureServer.createContext("/app/check_memberPh.asp", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> fields = parseForm(ex.getRequestURI().getRawQuery());
				memberPhones.add(fields);
				reply(ex, 200, "text/plain", "OK");
			}
		});
		members = new MemberServer(mServer, mSecureServer);
		BaiduServices.register(mServer);
		MapServices.register(mServer);
		mServer.start();
		mSecureServer.start();
	}

	public void stop() {
		mServer.stop(0);
		mSecureServer.stop(0);
	}

	static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (form != null && form.length() > 0) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return fields;
	}

	static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
