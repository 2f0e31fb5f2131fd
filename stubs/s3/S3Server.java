/*
 * Stand-in for Amazon S3 (it can't be had here): a small HTTP/1.1 server on this machine that
 * stores the bodies of path-style PUT /bucket/key requests and serves them on GET, 404 when absent,
 * with the MD5 of the body as ETag. It listens at the address of the string resource s3_endpoint.
 * It writes its own responses because the AWS SDK reads the header name "ETag" case-sensitively,
 * which com.sun.net.httpserver would send as "Etag".
 */
package s3;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class S3Server {

    private static final byte[] NO_SUCH_KEY = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
            + "<Message>The specified key does not exist.</Message></Error>").getBytes(StandardCharsets.UTF_8);

    private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
    private final ServerSocket serverSocket;

    private S3Server(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /** Starts the server at an endpoint such as http://127.0.0.1:9444. */
    public static S3Server start(String endpoint) throws IOException {
        URI uri = URI.create(endpoint);
        ServerSocket serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(uri.getHost(), uri.getPort()));
        final S3Server server = new S3Server(serverSocket);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                server.accept();
            }
        }, "S3Server");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** The object at "bucket/key", or null. */
    public byte[] get(String path) {
        return objects.get(path);
    }

    public void put(String path, byte[] body) {
        objects.put(path, body);
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket connection = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(connection);
                    }
                });
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers the requests of one kept-alive connection until the client closes it. */
    private void serve(Socket connection) {
        try (Socket socket = connection) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            for (String requestLine = readLine(in); requestLine != null && !requestLine.isEmpty(); requestLine = readLine(in)) {
                String method = requestLine.split(" ")[0];
                String path = URI.create(requestLine.split(" ")[1]).getPath().substring(1);
                Map<String, String> headers = new HashMap<String, String>();
                // Headers are only parsed here: no signature is checked and the bucket need not
                // exist, so S3's 403 for a bad signature and its NoSuchBucket error for an unknown
                // bucket never occur.
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    int colon = line.indexOf(':');
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
                if (method.equals("PUT")) {
                    if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                        out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    }
                    // A PUT without Content-Length stores an empty object, where S3 refuses it
                    // with 411 Length Required.
                    byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                    objects.put(path, body);
                    respond(out, "200 OK", etag(body), "application/xml", new byte[0], true);
                } else if (objects.containsKey(path)) {
                    byte[] body = objects.get(path);
                    respond(out, "200 OK", etag(body), "application/octet-stream", body, method.equals("GET"));
                } else {
                    respond(out, "404 Not Found", null, "application/xml", NO_SUCH_KEY, method.equals("GET"));
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void respond(OutputStream out, String status, String etag, String contentType, byte[] body,
                                boolean withBody) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        if (etag != null) {
            head.append("ETag: ").append(etag).append("\r\n");
        }
        head.append("Content-Type: ").append(contentType).append("\r\n")
                .append("Content-Length: ").append(body.length).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        if (withBody) {
            out.write(body);
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) {
                return line.size() == 0 ? null : line.toString("US-ASCII");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("US-ASCII");
    }

    private static String etag(byte[] body) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(body);
            return "\"" + String.format("%032x", new BigInteger(1, md5)) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
