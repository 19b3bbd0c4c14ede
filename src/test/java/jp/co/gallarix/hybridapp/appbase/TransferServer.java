/*
 * Runs a real HTTP server inside the test JVM so transfer code can talk to it over loopback. Each
 * request is captured into a Request before any response is written, so a test can inspect uploads
 * even when the reply fails. The static helpers zip and list work on the file side: zip builds
 * archives to serve, list turns a directory tree into sorted name, size and checksum lines to
 * compare against. Start comes from the constructor; stop must be called to release the port.
 */
package jp.co.gallarix.hybridapp.appbase;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A local HTTP server on 127.0.0.1 and a free port for the transfer jobs: GET serves the files
 * under root, "/slow" streams 1 KB every 20 ms for 4 s, any other request is answered "ok".
 * Every request is kept in {@link #requests}.
 */
public final class TransferServer {
    /**
     * toString renders a request for comparison in assertions: method and path, then only X-
     * headers and Content-type in name order, a blank line, and the body as UTF-8.
     */
    public static final class Request {
        public String method;
        public String path;
        public Headers headers;
        public byte[] body;

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(method + " " + path);
            // Headers stores names with the first letter upper case and the rest lower, which is
            // why "Content-type" is spelled that way; the TreeMap fixes their order.
            for (String name : new TreeMap<>(headers).keySet()) {
                if (name.startsWith("X-") || name.equals("Content-type")) text.append("\n").append(name).append(": ").append(headers.getFirst(name));
            }
            return text.append("\n\n").append(new String(body, StandardCharsets.UTF_8)).toString();
        }
    }

    /**
     * Synchronized because the handler adds from server pool threads while the test thread reads.
     */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    public final HttpServer server;
    /** The base URL, without a trailing slash. */
    public final String url;

    public TransferServer(File root) throws IOException {
        // Port 0 lets the system choose a free port; backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            request.headers = exchange.getRequestHeaders();
            // The body is read in full before answering, so it is recorded whatever happens to the
            // response.
            request.body = exchange.getRequestBody().readAllBytes();
            requests.add(request);
            // The request path starts with "/", and File(root, "/a") resolves to root/a.
            File file = new File(root, request.path);
            try (OutputStream out = exchange.getResponseBody()) {
                if (request.path.equals("/slow")) {
                    // A length of 0 makes the server send the body chunked, so it can stream
                    // without a known size.
                    exchange.sendResponseHeaders(200, 0);
                    // 200 writes of 1024 bytes with a 20 ms pause each give 200 KB over about 4 s;
                    // flushing after each write lets the client see progress.
                    for (int i = 0; i < 200; i++, out.flush()) {
                        out.write(new byte[1024]);
                        Thread.sleep(20);
                    }
                } else {
                    // Any non-GET gets "ok"; a GET of a missing path or a directory leaves body
                    // null.
                    byte[] body = !request.method.equals("GET") ? "ok".getBytes() : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                    // With no body the status is 404 and length -1, which sends no body at all.
                    exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
                    if (body != null) out.write(body);
                }
            } catch (IOException | InterruptedException e) {
                // A failed write, such as a client dropping a /slow download, or an interrupted
                // sleep just closes the exchange instead of escaping the handler.
                exchange.close();
            }
        });
        server.start();
        // Built after start from the port actually bound, since 0 was requested.
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        // Delay 0 stops at once without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Writes a zip archive of entries "NAME=TEXT", or "NAME:SIZE" for SIZE zero bytes. */
    public static void zip(File archive, String... entries) throws IOException {
        // Creates missing parent folders so an archive can be written into a fresh directory.
        archive.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            for (String entry : entries) {
                // Splits only at the first = or :, so "a/b.txt=x=y" holds "x=y" and "big.bin:3"
                // holds three zero bytes.
                String[] parts = entry.split("[=:]", 2);
                out.putNextEntry(new ZipEntry(parts[0]));
                out.write(entry.contains("=") ? parts[1].getBytes(StandardCharsets.UTF_8) : new byte[Integer.parseInt(parts[1])]);
            }
        }
    }

    /** Lists the files under dir, each with its size and CRC-32, in name order. */
    public static List<String> list(File dir, String prefix) throws IOException {
        List<String> lines = new ArrayList<>();
        File[] files = dir.listFiles();
        // listFiles gives null for a missing path or a non-directory, which yields an empty list.
        if (files == null) return lines;
        // Files sort by pathname, giving a stable order across runs.
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are listed recursively with "name/" added to the prefix.
                lines.addAll(list(file, prefix + file.getName() + "/"));
            } else {
                CRC32 crc = new CRC32();
                crc.update(Files.readAllBytes(file.toPath()));
                // Each line is the prefixed name, the size in bytes and the CRC-32 as eight
                // lower-case hex digits padded with zeros.
                lines.add(String.format("%s%s %d %08x", prefix, file.getName(), file.length(), crc.getValue()));
            }
        }
        return lines;
    }
}
