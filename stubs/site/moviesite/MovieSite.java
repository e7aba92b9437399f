// Stand-in for the two servers that the app reads and that can't be had here: the config host
// (files.example) and the movie site that the config's "domain" names. One JDK HTTP server on
// loopback, answering GET and POST alike; it builds every page from config.json and catalogue.txt
// (title|slug|genres|year) beside it, read again on each request, and shows poster.png for every
// poster.
package moviesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests are routed by path in handle. The config request returns config.json with a "domain"
 * key added before its last closing brace, set to this server's own URL. List paths keep catalogue
 * rows that match the genre, the year or every word of an s= search, and serve them ten per page;
 * an out-of-range page gives 404, except that a search with no hits on page 1 gives a "Nothing
 * Found" page. A known slug gives a page with two /embed iframes.
 */
public class MovieSite {
    static final String DATA = "stubs/site/";
    static final int PER_PAGE = 10;
    static final Pattern LIST = Pattern.compile("(?:/(genres|release)/([^/]+))?/page/(\\d+)/?");
    static final Pattern MOVIE = Pattern.compile("/movie/([^/]+)/?");
    public final HttpServer server;

    /** Starts the site on 127.0.0.1 at the given port (0 takes a free one). */
    public MovieSite(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Matcher list = LIST.matcher(path), movie = MOVIE.matcher(path);
        if (path.equals("/s/config/hd.json")) {
            String config = read("config.json").trim();
            config = config.substring(0, config.lastIndexOf('}')) + ", \"domain\": \"" + url() + "\"}";
            send(exchange, 200, "application/json", config.getBytes(StandardCharsets.UTF_8));
        } else if (list.matches()) {
            String terms = query != null && query.startsWith("s=") ? URLDecoder.decode(query.substring(2), "UTF-8") : null;
            List<String[]> found = new ArrayList<>();
            for (String[] m : catalogue()) {
                if ("genres".equals(list.group(1)) && !Arrays.asList(m[2].split(",")).contains(list.group(2))
                        || "release".equals(list.group(1)) && !m[3].equals(list.group(2))
                        || terms != null && !matches(m[0], terms)) {
                    continue;
                }
                found.add(m);
            }
            int first = (Integer.parseInt(list.group(3)) - 1) * PER_PAGE;
            StringBuilder html = new StringBuilder("<html><body>");
            if (terms != null && found.isEmpty() && first == 0) {
                html.append("<article><h2>Nothing Found</h2><p>Sorry, but nothing matched your search criteria."
                        + " Please try again with some different keywords.</p></article>");
            } else if (first < 0 || first >= found.size()) {
                send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (String[] m : found.subList(first, Math.min(first + PER_PAGE, found.size()))) {
                html.append("<article><a href=\"").append(url()).append("/movie/").append(m[1]).append("\" title=\"").append(m[0])
                        .append("\"><img src=\"").append(url()).append("/poster/").append(m[1]).append(".png\"></a></article>");
            }
            send(exchange, 200, "text/html", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        } else if (movie.matches() && find(movie.group(1)) != null) {
            String slug = movie.group(1);
            String html = "<html><body><article><h1>" + find(slug)[0] + "</h1>"
                    + "<iframe src=\"" + url() + "/embed/" + slug + "/1?autoplay=1\"></iframe>"
                    + "<iframe src=\"" + url() + "/embed/" + slug + "/2?autoplay=1\"></iframe></article></body></html>";
            send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/poster/")) {
            send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(DATA + "poster.png")));
        } else {
            send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A title matches when it holds every word of the search, in any case. */
    static boolean matches(String title, String terms) {
        for (String term : terms.toLowerCase().trim().split("\\s+")) {
            if (!title.toLowerCase().contains(term)) {
                return false;
            }
        }
        return true;
    }

    String[] find(String slug) throws IOException {
        for (String[] m : catalogue()) {
            if (m[1].equals(slug)) {
                return m;
            }
        }
        return null;
    }

    List<String[]> catalogue() throws IOException {
        List<String[]> movies = new ArrayList<>();
        for (String line : read("catalogue.txt").split("\n")) {
            if (!line.isBlank()) {
                movies.add(line.trim().split("\\|"));
            }
        }
        return movies;
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
