package su.weltero.gitlab.commit.analyzer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Конфигурация хранилища коммитов.
 *
 * @param type    Тип хранилища (memory или database)
 * @param dbUrl   URL базы данных
 */
public record StorageConfig(
    @JsonProperty("type") String type,
    @JsonProperty("dbUrl") String dbUrl
) {
    /**
     * The compact constructor runs both for Jackson and for direct calls, so an invalid type fails
     * when the configuration is loaded.
     */
    @JsonCreator
    public StorageConfig {
        // A missing type defaults to "memory"; dbUrl has no default and may stay null.
        type = Objects.requireNonNullElse(type, "memory");
        validateStorageType(type);
    }

    /**
     * Валидация типа хранилища.
     *
     * @param type Тип хранилища
     */
    private static void validateStorageType(String type) {
        // The check ignores case, so "Memory" passes, but the value is stored with its original
        // case.
        if (!"memory".equalsIgnoreCase(type) && !"database".equalsIgnoreCase(type)) {
            throw new IllegalArgumentException("Неподдерживаемый тип хранилища: " + type);
        }
    }

    @JsonProperty("type")
    public String type() {
        return type;
    }

    @JsonProperty("dbUrl")
    public String dbUrl() {
        return dbUrl;
    }
}
