/*
 * Stand-in for the app's API server, which can't be had here: users, deliveries and document
 * types in memory from the seed below, uploads saved to a folder that it prints at start.
 * Run: java stubs/server/SeromaApi.java PORT
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SeromaApi {
    final List<Map<String, String>> users = List.of(
            row("id", "1", "name", "Amina Driver", "phone", "0712345678", "password", "seroma123"));
    public final List<Map<String, String>> deliveries = List.of(
            delivery("1|1|Cement|Portland cement, 50 kg bags|254712000111|40|Pending|2|0|0|1234|0|4321|Bamburi Depot"),
            delivery("2|1|Steel bars|12 mm steel bars|254712000222|100|Delivered|1|1|1|5678|1|8765|Mabati Yard"));
    final List<Map<String, String>> documents = List.of(row("id", "1", "name", "Delivery Note"), row("id", "2", "name", "Invoice"));
    public final Path uploads;
    final HttpServer server;

    public SeromaApi(int port) throws IOException {
        uploads = Files.createTempDirectory("seroma-uploads");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        System.out.println("Seroma API stub on http://127.0.0.1:" + port() + "/ saving uploads in " + uploads);
    }

    public static void main(String[] args) throws IOException {
        new SeromaApi(Integer.parseInt(args[0]));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> row(String... pairs) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }

    static Map<String, String> delivery(String values) {
        String[] keys = "id user_id title desc contact qty status trips pickedtrips deltrips code numstatus scode supplier".split(" ");
        String[] value = values.split("\\|");
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) {
            row.put(keys[i], value[i]);
        }
        return row;
    }

    static String json(List<Map<String, String>> rows) {
        return rows.stream().map(SeromaApi::json).collect(Collectors.joining(",", "[", "]"));
    }

    static String json(Map<String, String> row) {
        return row.entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String request = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        read(exchange, params, files);
        Map<String, String> delivery = deliveries.stream()
                .filter(d -> d.get("id").equals(params.get("id")) && d.get("user_id").equals(params.get("user_id")))
                .findFirst().orElse(null);
        int status = 200;
        String body;
        switch (request) {
            case "login":
                Map<String, String> user = users.stream()
                        .filter(u -> u.get("phone").equals(params.get("phone")) && u.get("password").equals(params.get("password")))
                        .findFirst().orElse(null);
                body = json(user == null ? row("status", "failed", "message", "Wrong phone number or password")
                        : row("status", "success", "user_id", user.get("id"), "name", user.get("name"), "message", "Welcome"));
                break;
            case "getdeliveries":
                body = "{\"deliveries\":" + json(deliveries.stream()
                        .filter(d -> d.get("user_id").equals(params.get("user_id"))).collect(Collectors.toList())) + "}";
                break;
            case "getdocuments":
                body = "{\"documents\":" + json(documents) + "}";
                break;
            case "saveotherimage":
            case "savesignature":
            case "savesuppliersignature":
            case "saveimage":
                if (delivery == null || files.isEmpty()) {
                    status = 400;
                    body = json(row("message", "No such delivery, or no file"));
                    break;
                }
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    Files.write(uploads.resolve(file.getKey()), file.getValue());
                }
                if (request.equals("savesignature")) {
                    delivery.put("deltrips", String.valueOf(Integer.parseInt(delivery.get("deltrips")) + 1));
                    delivery.put("numstatus", "1");
                } else if (request.equals("savesuppliersignature")) {
                    delivery.put("pickedtrips", String.valueOf(Integer.parseInt(delivery.get("pickedtrips")) + 1));
                } else if (request.equals("saveimage")) {
                    delivery.put("numstatus", "2");
                }
                body = json(row("message", "Saved " + String.join(", ", files.keySet())));
                break;
            default:
                status = 404;
                body = json(row("message", "Unknown request " + request));
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Reads a form-encoded or multipart body: fields into params, files by file name. */
    static void read(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        if (!type.startsWith("multipart/form-data")) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
            return;
        }
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (head.contains("filename=\"")) {
                files.put(field(head, "filename=\""), content);
            } else {
                params.put(field(head, "name=\""), new String(content, UTF_8));
            }
        }
    }

    static String field(String head, String key) {
        int start = head.indexOf(key) + key.length();
        return head.substring(start, head.indexOf('"', start));
    }
}
