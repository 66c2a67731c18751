/*
 * Runs an HTTP server on a free loopback port that records every request's raw query and body,
 * both in the received list, copied under its lock, and in the uploads queue that next drains. It
 * answers any path with 200 and ANSWER.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the reporting server, which can't be had here: a loopback HTTP server that takes the
 * reports Natives.e uploads, keeps every upload it received and answers each with fixed bytes.
 * Point the library at it with System.setProperty(Natives.REPORT_URL_PROPERTY, server.url()).
 */
public final class ReportServer implements AutoCloseable {

    public static final byte[] ANSWER = "OK".getBytes(StandardCharsets.US_ASCII);

    /**
     * One upload: the query of the request (the values sent beside the report) and its body.
     */
    public static final class Upload {
        public final String query;
        public final byte[] body;

        public Upload(String query, byte[] body) {
            this.query = query;
            this.body = body;
        }
    }

    public final HttpServer server;
    public final LinkedBlockingQueue<Upload> uploads = new LinkedBlockingQueue<>();
    public final List<Upload> received = new ArrayList<>();

    public ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                Upload upload = new Upload(exchange.getRequestURI().getRawQuery(), in.readAllBytes());
                synchronized (received) {
                    received.add(upload);
                }
                uploads.add(upload);
            }
            exchange.sendResponseHeaders(200, ANSWER.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(ANSWER);
            }
        });
        server.start();
    }

    /**
     * The address to give Natives.e.
     */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort()
                + "/report";
    }

    /**
     * Every upload received so far, in order.
     */
    public List<Upload> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /**
     * Waits for the next upload not yet taken; null when none comes in time.
     */
    public Upload next(long timeout, TimeUnit unit) throws InterruptedException {
        return uploads.poll(timeout, unit);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
