/*
 * Holds the analyzer settings read from YAML and enforces them in the compact constructor. Every
 * built instance therefore has a parseable server URL, a non-blank token and local repository
 * path, a csv or excel output format, and at least one non-blank group path. A missing output
 * format or storage section gets a default before validation runs.
 */
package su.weltero.gitlab.commit.analyzer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public record Config(
        @JsonProperty("serverUrl") String serverUrl,
        @JsonProperty("token") String token,
        @JsonProperty("groupPath")
        @JsonDeserialize(using = GroupPathDeserializer.class)
        List<String> groupPaths,
        @JsonProperty("localReposPath") String localReposPath,
        @JsonProperty("outputFormat") String outputFormat,
        @JsonProperty("ignoreSslErrors") boolean ignoreSslErrors,
        @JsonProperty("storage") StorageConfig storage
) {
    @JsonCreator
    public Config {
        // Null checks run first so the validators below can call methods on the values without
        // failing on null; a null groupPaths becomes an empty list, which validation then rejects
        // as empty.
        Objects.requireNonNull(serverUrl, "serverUrl не может быть null");
        Objects.requireNonNull(token, "token не может быть null");
        groupPaths = groupPaths != null ? Collections.unmodifiableList(groupPaths) : Collections.emptyList();
        Objects.requireNonNull(localReposPath, "localReposPath не может быть null");
        // A missing format defaults to csv, and a missing storage section to a StorageConfig built
        // from two nulls.
        outputFormat = Objects.requireNonNullElse(outputFormat, "csv");
        storage = Objects.requireNonNullElse(storage, new StorageConfig(null, null));

        validateUrl(serverUrl);
        validateNonBlank(token, "token");
        validateNonBlank(localReposPath, "localReposPath");
        validateOutputFormat(outputFormat);
        validateGroupPaths(groupPaths);
    }

    private static void validateUrl(String url) throws IllegalArgumentException {
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("serverUrl должен быть валидным URL", e);
        }
    }

    private static void validateNonBlank(String value, String fieldName) {
        if (value.isBlank()) {
            throw new IllegalArgumentException(fieldName + " не может быть пустым");
        }
    }

    private static void validateOutputFormat(String format) {
        // The check ignores case, so "Excel" passes, but the value is kept exactly as written.
        if (!"csv".equalsIgnoreCase(format) && !"excel".equalsIgnoreCase(format)) {
            throw new IllegalArgumentException("Неподдерживаемый формат вывода: " + format);
        }
    }

    private static void validateGroupPaths(List<String> groupPaths) {
        if (groupPaths.isEmpty()) {
            throw new IllegalArgumentException("groupPath не может быть пустым");
        }
        groupPaths.forEach(path -> {
            if (path.isBlank()) {
                throw new IllegalArgumentException("Элемент groupPath не может быть пустой строкой");
            }
        });
    }

    /**
     * Wraps the already unmodifiable list once more, so callers cannot change the configured
     * paths.
     */
    public List<String> groupPaths() {
        return Collections.unmodifiableList(groupPaths);
    }
}
