/*
 * Stand-in for the recognition server and the config host, which can't be had here. Recognising
 * a building is beyond any served package: this server reports what arrived instead.
 *   GET  /server/server_ip.txt  its own address, 127.0.0.1:<port>
 *   POST /upload                stores each multipart file part under its file name (400: none)
 *   GET  /result                how many images it has received
 *   GET  /result/results.txt    404 until an image arrived; then the number of images, their names
 *                               separated by commas and their total size in bytes, a line each
 *   GET  /result/<name>         the stored upload of that name, else 404
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecognitionServer implements HttpHandler {

	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]+)\"");

	private final int mPort;
	private final File mFolder;
	private final HttpServer mServer;

	public RecognitionServer(int port) throws IOException {
		mPort = port;
		mFolder = Files.createTempDirectory("uploads").toFile();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = read(exchange.getRequestBody());
		File[] images = mFolder.listFiles();
		Arrays.sort(images);

		if (path.equals("/server/server_ip.txt")) {
			answer(exchange, 200, ("127.0.0.1:" + mPort).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/upload") && exchange.getRequestMethod().equals("POST")) {
			answer(exchange, upload(exchange.getRequestHeaders().getFirst("Content-Type"), body) ? 200 : 400,
					new byte[0]);
		} else if (path.equals("/result")) {
			answer(exchange, 200, String.valueOf(images.length).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/result/results.txt") && images.length > 0) {
			StringBuilder names = new StringBuilder();
			long size = 0;
			for (File image : images) {
				names.append(names.length() > 0 ? "," : "").append(image.getName());
				size += image.length();
			}
			answer(exchange, 200, (images.length + "\n" + names + "\n" + size + "\n").getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/result/") && new File(mFolder, path.substring(8)).isFile()) {
			answer(exchange, 200, Files.readAllBytes(new File(mFolder, path.substring(8)).toPath()));
		} else {
			answer(exchange, 404, new byte[0]);
		}
	}

	/** Stores each file part of a multipart body; tells whether there was one. */
	private boolean upload(String contentType, byte[] body) throws IOException {
		if (contentType == null || !contentType.contains("boundary="))
			return false;
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0];
		// ISO-8859-1 maps each byte to one char and back, so the file bytes stay as they came.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		boolean stored = false;
		for (String part : text.split(Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0)
				continue;
			Matcher name = FILENAME.matcher(part.substring(0, headerEnd));
			if (!name.find())
				continue;
			String content = part.substring(headerEnd + 4, part.length() - 2);
			Files.write(new File(mFolder, name.group(1)).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
			stored = true;
		}
		return stored;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1)
			bytes.write(buffer, 0, length);
		return bytes.toByteArray();
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
