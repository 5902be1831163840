/*
 * Stand-in for the maker's web server (a game's server, not rebuilt here). It serves on this
 * machine only what the app asks for:
 *   /memolistresources.php                   the download list, lines cod;description;format;numero;md5;url
 *   /zip/<md5>.zip                           each listed group as a zip holding memo_<group>_txt.csv
 *   /memodownload.php?...&c=complete         the completion call, recorded and answered "ok"
 *   /memocheckhighscores.php?a=pv&tempo=&tipo=  a high score, recorded and answered "ok"
 * Start it with: java -cp target/classes memoserver.MemoServer [port]   (default 8765)
 */
package memoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MemoServer {

	public static final int DEFAULT_PORT = 8765;

	/** The groups offered: code, description, then item;meaning;note lines. */
	static final String[][] GROUPS = {
			{ "101", "Irregular Verbs",
					"go;went gone;I went home.\nsee;saw seen;I saw a film.\nwrite;wrote written;She wrote a letter.\n"
							+ "take;took taken;He took the bus.\neat;ate eaten;We ate pizza.\nbuy;bought bought;They bought a car." },
			{ "102", "Idioms",
					"piece of cake;very easy;The test was a piece of cake.\nbreak the ice;start a conversation;He told a joke to break the ice.\n"
							+ "hit the sack;go to bed;I'm tired, I'll hit the sack." } };

	private final HttpServer server;
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public MemoServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The completion and high-score calls received, as path?query. */
	public List<String> getCalls() {
		return calls;
	}

	private String base() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	static String md5(String text) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return String.format("%032x", new BigInteger(1, md.digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	static byte[] zip(String[] group) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("memo_" + group[1] + "_txt.csv"));
			zip.write(group[2].getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		byte[] body = null;
		if (path.endsWith("/memolistresources.php")) {
			StringBuilder list = new StringBuilder();
			for (String[] group : GROUPS) {
				String md5 = md5(group[1]);
				list.append(group[0]).append(';').append(group[1]).append(";txt;")
						.append(group[2].split("\n").length).append(';').append(md5).append(';')
						.append(base()).append("zip/").append(md5).append(".zip\n");
			}
			body = list.toString().getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/zip/")) {
			for (String[] group : GROUPS) {
				if (path.equals("/zip/" + md5(group[1]) + ".zip")) {
					body = zip(group);
				}
			}
		} else if (path.endsWith("/memodownload.php") || path.endsWith("/memocheckhighscores.php")) {
			calls.add(path + "?" + query);
			System.out.println("MemoServer: " + path + "?" + query);
			body = "ok".getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		MemoServer memoServer = new MemoServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		memoServer.start();
		System.out.println("MemoServer listening on " + memoServer.base());
	}
}
