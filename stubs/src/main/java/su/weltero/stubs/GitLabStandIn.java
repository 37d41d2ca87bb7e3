/*
 * Serves a JSON data file over HTTP on localhost in the shape of GitLab's /api/v4. handle checks
 * the token and decodes the path segments and query. route then answers a group search, one group
 * by id or full path, its direct subgroups or projects, or a project's milestones. Arrays go out a
 * page at a time with GitLab's X-Page headers, objects go out whole, and anything unmatched gets a
 * 404. Groups and projects are sent as copies with derived fields added.
 */
package su.weltero.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for a GitLab server, which can't be had here: serves from a JSON data file what
 * gitlab4j-api asks of /api/v4 (groups, their subgroups and projects, the milestones of a project).
 * <p>
 * The data file holds {@code token}, {@code groups} (id, name, path, parent_id, description,
 * avatar_url), {@code projects} (id, name, path, group_id, description, avatar_url, archived,
 * merge_method, allow_merge_on_skipped_pipeline, only_allow_merge_if_all_discussions_are_resolved,
 * last_activity_days_ago, repository: a local git repository, relative to the data file) and
 * {@code milestones} (id, project_id, title, state). full_path, web_url, path_with_namespace,
 * http_url_to_repo and last_activity_at are derived.
 * <p>
 * Start: {@code GitLabStandIn <port> <data file>}.
 */
public class GitLabStandIn implements AutoCloseable {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final JsonNode data;
    private final Path dataDir;

    public GitLabStandIn(int port, Path dataFile) throws IOException {
        this.data = MAPPER.readTree(dataFile.toFile());
        this.dataDir = dataFile.toAbsolutePath().getParent();
        this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/v4/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        GitLabStandIn standIn = new GitLabStandIn(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("GitLab stand-in at " + standIn.url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            // Only the PRIVATE-TOKEN header is read, unlike GitLab, which also takes the token as
            // a Bearer Authorization header.
            if (!data.path("token").asText().equals(exchange.getRequestHeaders().getFirst("PRIVATE-TOKEN"))) {
                send(exchange, 401, message("401 Unauthorized"), Map.of());
                return;
            }
            String[] parts = exchange.getRequestURI().getRawPath().substring("/api/v4/".length()).split("/");
            for (int i = 0; i < parts.length; i++) {
                parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonNode answer = route(parts, query);
            if (answer == null) {
                send(exchange, 404, message("404 Not found"), Map.of());
            } else if (answer.isArray()) {
                sendPage(exchange, (ArrayNode) answer, query);
            } else {
                send(exchange, 200, answer, Map.of());
            }
        }
    }

    private JsonNode route(String[] parts, Map<String, String> query) {
        if (parts[0].equals("groups")) {
            if (parts.length == 1) {
                String search = query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                return groups(group -> group.path("name").asText().toLowerCase(Locale.ROOT).contains(search)
                        || group.path("path").asText().toLowerCase(Locale.ROOT).contains(search));
            }
            ObjectNode group = findGroup(parts[1]);
            if (group == null || parts.length > 3) {
                return null;
            }
            if (parts.length == 2) {
                return group;
            }
            long groupId = group.path("id").asLong();
            return switch (parts[2]) {
                case "subgroups" -> groups(child -> child.path("parent_id").asLong() == groupId);
                case "projects" -> projects(group);
                default -> null;
            };
        }
        if (parts[0].equals("projects") && parts.length == 3 && parts[2].equals("milestones")) {
            return milestones(parts[1]);
        }
        return null;
    }

    private ArrayNode groups(Predicate<JsonNode> filter) {
        ArrayNode result = MAPPER.createArrayNode();
        for (JsonNode group : data.path("groups")) {
            if (filter.test(group)) {
                result.add(withDerivedFields(group));
            }
        }
        return result;
    }

    private ObjectNode findGroup(String idOrPath) {
        for (JsonNode group : data.path("groups")) {
            ObjectNode derived = withDerivedFields(group);
            if (group.path("id").asText().equals(idOrPath) || derived.path("full_path").asText().equals(idOrPath)) {
                return derived;
            }
        }
        return null;
    }

    private ObjectNode withDerivedFields(JsonNode group) {
        ObjectNode result = group.deepCopy();
        String fullPath = fullPath(group);
        result.put("full_path", fullPath);
        result.put("web_url", url() + "/groups/" + fullPath);
        return result;
    }

    private String fullPath(JsonNode group) {
        for (JsonNode parent : data.path("groups")) {
            if (group.hasNonNull("parent_id") && parent.path("id").asLong() == group.path("parent_id").asLong()) {
                return fullPath(parent) + "/" + group.path("path").asText();
            }
        }
        return group.path("path").asText();
    }

    private ArrayNode projects(JsonNode group) {
        ArrayNode result = MAPPER.createArrayNode();
        for (JsonNode project : data.path("projects")) {
            if (project.path("group_id").asLong() != group.path("id").asLong()) {
                continue;
            }
            ObjectNode served = project.deepCopy();
            String pathWithNamespace = group.path("full_path").asText() + "/" + project.path("path").asText();
            served.put("path_with_namespace", pathWithNamespace);
            served.put("web_url", url() + "/" + pathWithNamespace);
            // A file URI of the local repository, where GitLab gives an HTTP clone URL.
            served.put("http_url_to_repo",
                    dataDir.resolve(project.path("repository").asText()).normalize().toUri().toString());
            served.put("last_activity_at", Instant.now().truncatedTo(ChronoUnit.MILLIS)
                    .minus(project.path("last_activity_days_ago").asLong(), ChronoUnit.DAYS).toString());
            served.remove(List.of("repository", "last_activity_days_ago"));
            result.add(served);
        }
        return result;
    }

    /**
     * The milestones of a project; null for an unknown project.
     */
    private ArrayNode milestones(String projectId) {
        // Only a numeric project id matches here, unlike GitLab, which also accepts the
        // URL-encoded project path.
        if (data.path("projects").findValues("id").stream().noneMatch(id -> id.asText().equals(projectId))) {
            return null;
        }
        ArrayNode result = MAPPER.createArrayNode();
        for (JsonNode milestone : data.path("milestones")) {
            if (milestone.path("project_id").asText().equals(projectId)) {
                result.add(milestone);
            }
        }
        return result;
    }

    private void sendPage(HttpExchange exchange, ArrayNode all, Map<String, String> query) throws IOException {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        // per_page has no upper bound here, unlike GitLab's limit of 100.
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "20"));
        int totalPages = Math.max(1, (all.size() + perPage - 1) / perPage);
        ArrayNode items = MAPPER.createArrayNode();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            items.add(all.get(i));
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Page", String.valueOf(page));
        headers.put("X-Per-Page", String.valueOf(perPage));
        headers.put("X-Total", String.valueOf(all.size()));
        headers.put("X-Total-Pages", String.valueOf(totalPages));
        headers.put("X-Next-Page", page < totalPages ? String.valueOf(page + 1) : "");
        headers.put("X-Prev-Page", page > 1 ? String.valueOf(page - 1) : "");
        send(exchange, 200, items, headers);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                result.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }

    private static JsonNode message(String text) {
        return MAPPER.createObjectNode().put("message", text);
    }

    private static void send(HttpExchange exchange, int status, JsonNode body, Map<String, String> headers)
            throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        headers.forEach(exchange.getResponseHeaders()::add);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
