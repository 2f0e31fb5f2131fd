/*
 * Stand-in for Amazon S3 (it can't be had here): a small HTTP server on this machine that stores
 * the bodies of path-style PUT /bucket/key requests and serves them on GET, 404 when absent, with
 * the MD5 of the body as ETag. It listens at the address of the string resource s3_endpoint.
 */
package s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class S3Server implements HttpHandler {

    private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
    private final HttpServer server;

    private S3Server(HttpServer server) {
        this.server = server;
    }

    /** Starts the server at an endpoint such as http://127.0.0.1:9444. */
    public static S3Server start(String endpoint) throws IOException {
        URI uri = URI.create(endpoint);
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        S3Server s3Server = new S3Server(httpServer);
        httpServer.createContext("/", s3Server);
        httpServer.setExecutor(Executors.newCachedThreadPool());
        httpServer.start();
        return s3Server;
    }

    public void stop() {
        server.stop(0);
    }

    /** The object at "bucket/key", or null. */
    public byte[] get(String path) {
        return objects.get(path);
    }

    public void put(String path, byte[] body) {
        objects.put(path, body);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String method = exchange.getRequestMethod();
        if (method.equals("PUT")) {
            byte[] body = readAll(exchange.getRequestBody());
            objects.put(path, body);
            exchange.getResponseHeaders().set("ETag", etag(body));
            exchange.sendResponseHeaders(200, -1);
        } else if ((method.equals("GET") || method.equals("HEAD")) && objects.containsKey(path)) {
            byte[] body = objects.get(path);
            exchange.getResponseHeaders().set("ETag", etag(body));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        } else {
            byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message></Error>").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
            exchange.sendResponseHeaders(404, method.equals("HEAD") ? -1 : error.length);
            if (!method.equals("HEAD")) {
                exchange.getResponseBody().write(error);
            }
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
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
