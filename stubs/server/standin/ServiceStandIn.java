// Stand-in for the two servers the app calls, the crash-report intake (http://api.reports.example/)
// and the purchase check (http://api.service.example/), used by tests on loopback: the test JVM's
// hosts file maps both names to 127.0.0.1, where this listens on port 80. The purchase check here
// always refuses; it holds no key of the app's, only the one a test gives it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ServiceStandIn {

	private static final String CREATE_ERRORS = "createErrors?ts=";
	private static final String REFUSAL = "{\"valid\":false}";

	private final SecretKeySpec key;
	private final AtomicInteger timestampRequests = new AtomicInteger();
	private final AtomicInteger purchaseChecks = new AtomicInteger();
	private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;

	public ServiceStandIn(SecretKeySpec key) {
		this.key = key;
	}

	/** Binds 127.0.0.1:80; waits a while if another test JVM on this machine holds the port. */
	public void start() throws IOException, InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				break;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
			server = null;
		}
	}

	public int timestampRequests() {
		return timestampRequests.get();
	}

	public int purchaseChecks() {
		return purchaseChecks.get();
	}

	/** The crash reports received, decrypted (the form field data). */
	public List<String> reports() {
		synchronized (reports) {
			return new ArrayList<>(reports);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().substring(1);
			byte[] body = readAll(ex.getRequestBody());
			if ("GET".equals(ex.getRequestMethod()) && "getTimestamp".equals(path)) {
				timestampRequests.incrementAndGet();
				answer(ex, 200, String.valueOf(System.currentTimeMillis() / 1000));
				return;
			}
			String decrypted = decrypt(path);
			if ("POST".equals(ex.getRequestMethod()) && decrypted != null
					&& decrypted.startsWith(CREATE_ERRORS)) {
				String data = decrypt(formField(new String(body, StandardCharsets.UTF_8), "data"));
				if (data == null) {
					answer(ex, 400, "");
					return;
				}
				reports.add(data);
				answer(ex, 200, "");
				return;
			}
			// the purchase check (or anything else that does not decrypt): always refused
			purchaseChecks.incrementAndGet();
			answer(ex, 200, encrypt(REFUSAL));
		} catch (RuntimeException e) {
			answer(ex, 500, "");
		} finally {
			ex.close();
		}
	}

	private static void answer(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		}
	}

	private static String formField(String form, String name) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** Plain text of an upper/lower-case hex AES/ECB/PKCS7 cipher text, or null when it is not one. */
	private String decrypt(String hex) {
		if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) {
			return null;
		}
		try {
			byte[] raw = new byte[hex.length() / 2];
			for (int i = 0; i < raw.length; i++) {
				raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); // the same padding for AES
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Upper-case hex (always of even length) of the AES/ECB/PKCS7 cipher text. */
	private String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			StringBuilder sb = new StringBuilder();
			for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
