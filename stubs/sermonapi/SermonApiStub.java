/*
 * Stand-in for the sermon API, a server that can't be had here: a small HTTP server on this
 * machine. It answers GET /collections/wjfmvjzo/resources with a JSON:API body (data, links,
 * jsonapi) made from the year of sermons in sermons.tsv beside it, pages the list by page[number]
 * (from 0) and page[size], and answers 401 unless the Authorization header is
 * "Token token=<key>". Not the real API's code.
 *
 * Alone: mvn -q exec:java -Dexec.mainClass=sermonapi.SermonApiStub [-Dexec.args="PORT KEY"]
 * The port defaults to the one in the app's api_endpoint string, the key to the app's API_KEY.
 */
package sermonapi;

import com.google.gson.Gson;
import com.priterex.sotd.servicecommunication.SOTDServiceData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SermonApiStub {

    public static final int DEFAULT_PORT = 8089;
    public static final String PATH = "/collections/wjfmvjzo/resources";
    private static final int DEFAULT_PAGE_SIZE = 25;

    private final HttpServer server;
    private final String key;
    private final List<Map<String, Object>> sermons = new ArrayList<>();

    private SermonApiStub(int port, String key) throws IOException {
        this.key = key;
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                SermonApiStub.class.getResourceAsStream("sermons.tsv"), StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (!line.startsWith("#")) sermons.add(sermon(line.split("\t", -1)));
        }
        reader.close();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SermonApiStub start(int port, String key) throws IOException {
        return new SermonApiStub(port, key);
    }

    public void stop() {
        server.stop(0);
    }

    /** Columns: id, month, day, title, subtitle, references split by ';', web and audio address. */
    private static Map<String, Object> sermon(String[] c) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("title", c[3]);
        attributes.put("subtitle", c[4].isEmpty() ? null : c[4]);
        attributes.put("web-url", c[6]);
        attributes.put("audio-stream-url", c[7]);
        attributes.put("scripture-references", Arrays.asList(c[5].split(";")));
        Map<String, Object> syndication = new LinkedHashMap<>();
        syndication.put("syndicated-to", "daily");
        syndication.put("day", Integer.parseInt(c[2]));
        syndication.put("month", Integer.parseInt(c[1]));
        Map<String, Object> sermon = new LinkedHashMap<>();
        sermon.put("id", c[0]);
        sermon.put("type", "resources");
        sermon.put("attributes", attributes);
        sermon.put("meta", Collections.singletonMap("syndications", Collections.singletonList(syndication)));
        return sermon;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        int status;
        if (!exchange.getRequestMethod().equals("GET") || !exchange.getRequestURI().getPath().equals(PATH)) {
            status = 404;
            body.put("errors", Collections.singletonList(Collections.singletonMap("title", "Not Found")));
        } else if (!("Token token=" + key).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            body.put("errors", Collections.singletonList(Collections.singletonMap("title", "Unauthorized")));
        } else {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            int number = Integer.parseInt(query.getOrDefault("page[number]", "0"));
            int size = Integer.parseInt(query.getOrDefault("page[size]", String.valueOf(DEFAULT_PAGE_SIZE)));
            int from = Math.min(number * size, sermons.size());
            int to = Math.min(from + size, sermons.size());
            status = 200;
            body.put("data", sermons.subList(from, to));
            Map<String, String> links = new LinkedHashMap<>();
            links.put("self", PATH + "?page[number]=" + number + "&page[size]=" + size);
            if (to < sermons.size()) {
                links.put("next", PATH + "?page[number]=" + (number + 1) + "&page[size]=" + size);
            }
            body.put("links", links);
            body.put("jsonapi", Collections.singletonMap("version", "1.0"));
        }
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.api+json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String key = args.length > 1 ? args[1] : SOTDServiceData.API_KEY;
        start(port, key);
        System.out.println("Sermon API stand-in on http://localhost:" + port + PATH);
    }
}
