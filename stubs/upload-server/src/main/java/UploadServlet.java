/*
 * Stand-in for the upload servlet that UploadFile sends files to; the real servlet is not part of
 * this project and is not served anywhere. It uses the JDK's own HTTP server and does only what
 * UploadFile needs: each chunk is written into its place in DIR/<Transfer-File-Name>.
 *
 * Usage: java UploadServlet PORT DIR   (listens on loopback at /UploadServlet/Upload)
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UploadServlet {
	public static final String PATH = "/UploadServlet/Upload";

	public static HttpServer start(int port, final File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				exchange.sendResponseHeaders(handle(exchange, dir), -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	static int handle(HttpExchange exchange, File dir) throws IOException {
		if (!PATH.equals(exchange.getRequestURI().getPath())) return 404;
		String method = exchange.getRequestMethod();
		if (!method.equals("PUT") && !method.equals("POST")) return 405;
		String name = exchange.getRequestHeaders().getFirst("Transfer-File-Name");
		String chunk = exchange.getRequestHeaders().getFirst("Transfer-File-Chunk");
		String maxChunkSize = exchange.getRequestHeaders().getFirst("Transfer-File-MaxChunkSize");
		if (name == null || chunk == null || maxChunkSize == null
				|| exchange.getRequestHeaders().getFirst("Transfer-Client-ID") == null) return 400;
		long offset;
		try {
			offset = Long.parseLong(chunk) * Long.parseLong(maxChunkSize);
		} catch (NumberFormatException e) {
			return 400;
		}
		try (RandomAccessFile out = new RandomAccessFile(new File(dir, new File(name).getName()), "rw");
				InputStream in = exchange.getRequestBody()) {
			out.seek(offset);
			byte[] buffer = new byte[65536];
			for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
		}
		System.out.println(exchange.getRequestHeaders().getFirst("Transfer-Client-ID") + " " + name + " chunk " + chunk);
		return 200;
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args[1]);
		dir.mkdirs();
		start(Integer.parseInt(args[0]), dir);
		System.out.println("Upload server on http://localhost:" + args[0] + PATH + ", files go to " + dir.getAbsolutePath());
	}
}
