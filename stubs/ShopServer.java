// Stand-in for the photographer shop's server, which can't be had here: a small HTTP server on the
// JDK's own com.sun.net.httpserver. It answers a product's properties from the catalogue in
// stubs/products.txt (a product a line: id, price, colour, options as name:price) and keeps each
// user's cart entries in memory.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    /** Each user's cart entries (by uguid), as the JSON that was posted. */
    public static final Map<String, List<String>> CARTS = Collections.synchronizedMap(new HashMap<>());
    private static final Pattern FIELD = Pattern.compile("\"(uguid|productID)\":\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static void start(int port) throws IOException {
        Map<String, String[]> catalogue = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/products.txt"))) {
            catalogue.put(line.split("\t")[0], line.split("\t"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/properties", exchange -> {
            String[] product = catalogue.get(query(exchange, "productId"));
            if (product == null) {
                answer(exchange, 404, "");
                return;
            }
            StringJoiner options = new StringJoiner(",");
            for (String option : product[3].split(",")) {
                String[] nameAndPrice = option.split(":");
                options.add("{\"name\":\"" + nameAndPrice[0] + "\",\"price\":" + nameAndPrice[1] + "}");
            }
            answer(exchange, 200, "{\"totalPrice\":" + product[1] + ",\"color\":{\"name\":\"" + product[2] + "\"},\"options\":[" + options + "]}");
        });
        server.createContext("/cart", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 200, CARTS.getOrDefault(query(exchange, "uguid"), Collections.emptyList()).toString());
                return;
            }
            String entry = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            Map<String, String> fields = new HashMap<>();
            for (Matcher matcher = FIELD.matcher(entry); matcher.find(); ) {
                fields.put(matcher.group(1), matcher.group(2));
            }
            if (fields.size() < 2) {
                answer(exchange, 400, "");
                return;
            }
            CARTS.computeIfAbsent(fields.get("uguid"), uguid -> new CopyOnWriteArrayList<>()).add(entry);
            answer(exchange, 200, "{\"success\":true}");
        });
        server.start();
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : String.valueOf(query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
