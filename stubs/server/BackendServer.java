// Stands in for the app's backend (every api.*.example host the services call): HTTPS on 127.0.0.1:443 and HTTP on :80.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * One handler for both ports and every host: POST /v1/... goes to {@link Api}, GET /upload/... serves
 * the stored images and uploads, GET /production/index.html is the shop's product page.
 * The data lives in memory, loaded from stubs/server/seed.json (or -Dserver.seed) at start.
 */
public class BackendServer
{
	/** The loopback address it listens on (-Dserver.bind; the hosts file maps the app's hosts to it). */
	static final String BIND = System.getProperty("server.bind", "127.0.0.1");
	private static BackendServer running;

	private final HttpsServer https;
	private final HttpServer http;
	private final ExecutorService executor;
	final Api api;

	private BackendServer(Api api) throws Exception
	{
		this.api = api;
		String dir = System.getProperty("server.dir", "target/server");
		char[] pass = System.getProperty("server.storepass", "cardtoon").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, "server.p12")))
		{
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// sets up the TLS classes now, under the security providers of this moment: Robolectric puts
		// Conscrypt first during each test, whose EC parameters the JDK's TLS set-up can't take
		ssl.createSSLEngine();

		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		HttpHandler handler = this::handle;
		https = HttpsServer.create(new InetSocketAddress(BIND, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", handler);
		https.setExecutor(executor);
		http = HttpServer.create(new InetSocketAddress(BIND, 80), 50);
		http.createContext("/", handler);
		http.setExecutor(executor);
		https.start();
		http.start();
	}

	/** Starts the server with the seed data, or returns the one already running in this JVM. */
	public static synchronized BackendServer start() throws Exception
	{
		if (running == null)
		{
			running = new BackendServer(new Api(new File(System.getProperty("server.seed", "stubs/server/seed.json"))));
			System.out.println("[backend] listening on " + BIND + ":443 (https) and :80 (http)");
		}
		return running;
	}

	public void stop()
	{
		synchronized (BackendServer.class)
		{
			https.stop(0);
			http.stop(0);
			executor.shutdownNow();
			if (running == this)
				running = null;
		}
	}

	/** The last SMS code "sent" to a mobile (the console is the SMS stand-in), or null. */
	public String lastSmsCode(String mobile)
	{
		return api.lastSmsCode(mobile);
	}

	public static void main(String[] args) throws Exception
	{
		start();
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> query = new HashMap<>();
			parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/v1/"))
			{
				Api.Req req = new Api.Req(query);
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
					parseMultipart(body, type, req);
				else
					parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), req.form);
				JsonObject reply = api.handle(path.substring(4), req);
				send(ex, 200, "application/json; charset=utf-8", api.gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
			else if (path.startsWith("/upload/"))
			{
				byte[] file = api.file(URLDecoder.decode(path.substring(8), "UTF-8"));
				if (file == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
			}
			else if (path.equals("/production/index.html"))
			{
				send(ex, 200, "text/html; charset=utf-8", api.productPage(query.get("bid")).getBytes(StandardCharsets.UTF_8));
			}
			else
			{
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void parseUrlEncoded(String s, Map<String, String> into) throws UnsupportedEncodingException
	{
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&"))
		{
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** multipart/form-data: text parts into req.form, parts with a filename into req.files. */
	private static void parseMultipart(byte[] body, String type, Api.Req req)
	{
		String boundary = null;
		for (String p : type.split(";"))
		{
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary="))
				boundary = p.substring(9).replace("\"", "");
		}
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0)
		{
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before the next delimiter
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			if (name != null && dataEnd >= dataStart)
			{
				byte[] data = new byte[dataEnd - dataStart];
				System.arraycopy(body, dataStart, data, 0, data.length);
				if (filename != null)
					req.files.put(name, data);
				else
					req.form.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key)
	{
		for (String line : head.split("\r\n"))
		{
			if (!line.toLowerCase().startsWith("content-disposition"))
				continue;
			for (String p : line.split(";"))
			{
				p = p.trim();
				if (p.startsWith(key + "="))
					return p.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from)
	{
		outer: for (int i = from; i <= hay.length - needle.length; i++)
		{
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
