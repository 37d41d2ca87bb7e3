/*
 * Runs a local HTTP server for chat.postMessage and chat.delete that checks the two auth headers,
 * reads the body as form fields, and keeps posted messages in memory by generated id.
 */
package su.weltero.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for a Rocket.Chat server, which can't be had here: serves chat.postMessage and
 * chat.delete under /api/v1 as ChatApi sends them (form fields, X-User-Id and X-Auth-Token
 * headers), keeping the messages in memory under generated ids.
 * <p>
 * Start: {@code RocketChatStandIn <port> <user id> <auth token>}.
 */
public class RocketChatStandIn implements AutoCloseable {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A posted message: the room it went to and its text.
     */
    public record Message(String roomId, String text) {}

    private final HttpServer server;
    private final String userId;
    private final String authToken;
    private final Map<String, Message> messages = new ConcurrentHashMap<>();

    public RocketChatStandIn(int port, String userId, String authToken) throws IOException {
        this.userId = userId;
        this.authToken = authToken;
        this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // Any HTTP method is served here, whereas Rocket.Chat takes these two endpoints only as
        // POST.
        server.createContext("/api/v1/chat.postMessage", exchange -> handle(exchange, this::postMessage));
        server.createContext("/api/v1/chat.delete", exchange -> handle(exchange, this::delete));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        RocketChatStandIn standIn = new RocketChatStandIn(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Rocket.Chat stand-in at " + standIn.url());
    }

    /**
     * The REST API address, as RocketChatApi takes it.
     */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/api/v1";
    }

    public Map<String, Message> messages() {
        return Map.copyOf(messages);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private ObjectNode postMessage(Map<String, String> form) {
        String id = UUID.randomUUID().toString().replace("-", "");
        messages.put(id, new Message(form.get("roomId"), form.get("text")));
        ObjectNode answer = MAPPER.createObjectNode().put("success", true).put("channel", form.get("roomId"));
        // The returned message carries only _id, rid and msg, while Rocket.Chat's answer also
        // holds fields such as ts and u.
        answer.putObject("message").put("_id", id).put("rid", form.get("roomId")).put("msg", form.get("text"));
        return answer;
    }

    private ObjectNode delete(Map<String, String> form) {
        Message message = messages.get(form.getOrDefault("msgId", ""));
        if (message == null || !message.roomId().equals(form.get("roomId"))) {
            return MAPPER.createObjectNode().put("success", false).put("error", "No message in this room");
        }
        messages.remove(form.get("msgId"));
        return MAPPER.createObjectNode().put("success", true).put("_id", form.get("msgId"));
    }

    private void handle(HttpExchange exchange, Function<Map<String, String>, ObjectNode> action)
            throws IOException {
        try (exchange) {
            ObjectNode answer;
            int status;
            if (!userId.equals(exchange.getRequestHeaders().getFirst("X-User-Id"))
                    || !authToken.equals(exchange.getRequestHeaders().getFirst("X-Auth-Token"))) {
                status = 401;
                answer = MAPPER.createObjectNode().put("success", false).put("error", "Unauthorized");
            } else {
                answer = action.apply(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                status = answer.path("success").asBoolean() ? 200 : 400;
            }
            byte[] bytes = MAPPER.writeValueAsBytes(answer);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> result = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                result.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return result;
    }
}
