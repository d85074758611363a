package com.ixlerel.dev14664.app832671;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * STAND-IN, not part of the real app: a small working substitute for the outside servers the
 * track lists name (a SHOUTcast-style stream server, hosts of remote audio files, a podcast feed
 * host), so the app runs and is tested on this machine without the internet. It listens on
 * localhost only (tests start it on {@link #DEFAULT_PORT}) and serves:
 * <ul>
 * <li>{@code /7.html}: the SHOUTcast v1 status page,
 * {@code <html><body>current,status,peak,max,unique,bitrate,song</body></html>}, from the public
 * fields below (status is 1 while {@link #online}, else 0);</li>
 * <li>{@code /stream}: the "live stream", a short silent WAV (503 while not online);</li>
 * <li>{@code /audio/<any name>.wav}: a remote audio file, the same short silent WAV;</li>
 * <li>{@code /feed.xml}: an RSS 2.0 podcast feed with two episodes whose enclosures point at
 * {@code /audio/episode1.wav} and {@code /audio/episode2.wav} on this server (500 while
 * {@link #feedFails}).</li>
 * </ul>
 * Everything else answers 404. The fields may be changed while it runs.
 */
public class StandInServer {

    public static final int DEFAULT_PORT = 18089;

    public volatile int currentListeners = 3;
    public volatile int peakListeners = 7;
    public volatile int maxListeners = 100;
    public volatile int uniqueListeners = 2;
    public volatile int bitrate = 128;
    public volatile String songTitle = "Stand-in Artist - Stand-in Song";
    /** Whether the stream source is up: the status column of /7.html, and /stream answering. */
    public volatile boolean online = true;
    /** Makes /feed.xml answer 500, for the error paths. */
    public volatile boolean feedFails;

    private final HttpServer server;

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on localhost:port. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final StandInServer standIn = new StandInServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                standIn.handle(exchange);
            }
        });
        http.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/7.html")) {
            String line = currentListeners + "," + (online ? 1 : 0) + "," + peakListeners + "," + maxListeners
                    + "," + uniqueListeners + "," + bitrate + "," + songTitle;
            send(exchange, 200, "text/html", "<html><body>" + line + "</body></html>");
        } else if (path.equals("/stream")) {
            if (online) {
                send(exchange, 200, "audio/wav", silentWav());
            } else {
                send(exchange, 503, "text/plain", "stream source offline");
            }
        } else if (path.startsWith("/audio/") && path.endsWith(".wav")) {
            send(exchange, 200, "audio/wav", silentWav());
        } else if (path.equals("/feed.xml")) {
            if (feedFails) {
                send(exchange, 500, "text/plain", "feed error");
            } else {
                send(exchange, 200, "application/rss+xml", feed());
            }
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private String feed() {
        String base = "http://localhost:" + server.getAddress().getPort();
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\">\n"
                + "<channel>\n"
                + "<title>Stand-in Podcast</title>\n"
                + "<link>" + base + "/</link>\n"
                + "<description>A podcast served by the stand-in server</description>\n"
                + "<category>Testing</category>\n"
                + item(base, 1, "Episode One", "The first stand-in episode")
                + item(base, 2, "Episode Two", "The second stand-in episode")
                + "</channel>\n"
                + "</rss>\n";
    }

    private static String item(String base, int n, String title, String description) {
        return "<item>\n"
                + "<title>" + title + "</title>\n"
                + "<description>" + description + "</description>\n"
                + "<enclosure url=\"" + base + "/audio/episode" + n + ".wav\" length=\"" + silentWav().length
                + "\" type=\"audio/wav\"/>\n"
                + "<guid>" + base + "/audio/episode" + n + ".wav</guid>\n"
                + "</item>\n";
    }

    /** One second of silence: a RIFF/WAVE file, PCM 8000 Hz, 8-bit, mono. */
    static byte[] silentWav() {
        int samples = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(samples);
        // 8-bit PCM is unsigned: 128 is the zero line.
        for (int i = 0; i < samples; i++) b.put((byte) 128);
        return b.array();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType + "; charset=UTF-8", body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
