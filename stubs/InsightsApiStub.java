/*
 * A stand-in, not the real services: it serves the sign-in (OAuth token) service and the
 * host-inventory API on one loopback port, so that the report can run on this machine.
 * It issues an access token for any refresh token and serves the hosts of a JSON file: an array of
 * hosts as the host list gives them (id, fqdn, ip_addresses, per_reporter_staleness), each also
 * holding its "system_profile".
 *
 * Start: java -cp target/InsightsReport.jar stubs/InsightsApiStub.java stubs/hosts.json 8080
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class InsightsApiStub {

    public static void main(String[] args) throws IOException {
        JSONArray hosts = new JSONArray(Files.readString(Path.of(args[0])));
        Map<String, JSONObject> hostsById = new HashMap<String, JSONObject>();
        for (int i = 0; i < hosts.length(); i++) {
            hostsById.put(hosts.getJSONObject(i).getString("id"), hosts.getJSONObject(i));
        }
        // The server's default executor handles one exchange at a time, so a plain set will do.
        Set<String> issuedTokens = new HashSet<String>();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);

        server.createContext("/auth/realms/redhat-external/protocol/openid-connect/token", exchange -> {
            Map<String, String> form = parameters(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!"POST".equals(exchange.getRequestMethod()) || !"refresh_token".equals(form.get("grant_type"))
                    || form.getOrDefault("refresh_token", "").isEmpty()) {
                send(exchange, 400, new JSONObject().put("error", "invalid_grant")
                        .put("error_description", "a POST with grant_type=refresh_token and a refresh_token is needed"));
                return;
            }
            String accessToken = UUID.randomUUID().toString();
            issuedTokens.add(accessToken);
            // Unlike the real sign-in service, this response has no expires_in, and tokens issued
            // here stay valid for the life of the process.
            send(exchange, 200, new JSONObject().put("access_token", accessToken).put("token_type", "Bearer"));
        });

        Pattern profilePath = Pattern.compile("/api/inventory/v1/hosts/([^/]+)/system_profile");
        server.createContext("/api/inventory/v1/hosts", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")
                    || !issuedTokens.contains(authorization.substring("Bearer ".length()))) {
                send(exchange, 401, new JSONObject().put("detail", "no valid bearer token"));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            Matcher profileIds = profilePath.matcher(path);
            if (path.equals("/api/inventory/v1/hosts")) {
                Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
                // Only page and per_page are read; other query parameters the real host list
                // accepts, such as order_by, are ignored here.
                int page = Integer.parseInt(query.getOrDefault("page", "1"));
                int perPage = Integer.parseInt(query.getOrDefault("per_page", "50"));
                int first = (page - 1) * perPage;
                if (first > 0 && first >= hosts.length()) {
                    // past the last page: a 404 with no body
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                JSONArray results = new JSONArray();
                for (int i = first; i < Math.min(first + perPage, hosts.length()); i++) {
                    JSONObject host = hosts.getJSONObject(i);
                    JSONObject summary = new JSONObject(host, JSONObject.getNames(host));
                    summary.remove("system_profile");
                    results.put(summary);
                }
                send(exchange, 200, new JSONObject().put("total", hosts.length()).put("count", results.length())
                        .put("page", page).put("per_page", perPage).put("results", results));
            } else if (profileIds.matches()) {
                JSONArray results = new JSONArray();
                for (String id : profileIds.group(1).split(",")) {
                    if (hostsById.containsKey(id)) {
                        results.put(new JSONObject().put("id", id)
                                .put("system_profile", hostsById.get(id).getJSONObject("system_profile")));
                    }
                }
                send(exchange, 200, new JSONObject().put("count", results.length()).put("results", results));
            } else {
                send(exchange, 404, new JSONObject().put("detail", "not found"));
            }
        });

        server.start();
        System.out.println("Serving " + hosts.length() + " hosts on http://localhost:" + server.getAddress().getPort());
    }

    /** Reads name=value pairs joined by '&', as in a query string or a form body. */
    private static Map<String, String> parameters(String text) {
        Map<String, String> parameters = new HashMap<String, String>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            if (nameAndValue.length == 2) {
                parameters.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
