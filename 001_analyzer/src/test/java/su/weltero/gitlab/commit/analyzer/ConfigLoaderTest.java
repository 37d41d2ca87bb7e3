/*
 * Writes YAML into a temporary config.yml and loads it through ConfigLoader.loadConfig. It checks
 * both forms of groupPath, the defaults for omitted keys, and that each invalid value fails with
 * an IOException carrying the expected message.
 */
package su.weltero.gitlab.commit.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ConfigLoaderTest {
    /**
     * Holds the required connection keys without groupPath. Tests append groupPath and optional
     * keys to it, so it has to end in a newline.
     */
    private static final String BASE = "serverUrl: https://gitlab.example\ntoken: t\nlocalReposPath: repos\n";

    @TempDir
    Path dir;

    private Config load(String yaml) throws IOException {
        Path file = dir.resolve("config.yml");
        Files.writeString(file, yaml);
        return ConfigLoader.loadConfig(file.toString());
    }

    @Test
    void groupPathIsOnePathOrAList() throws IOException {
        // A scalar groupPath comes back as a one-element list. With no outputFormat or storage
        // given, the defaults are csv and memory.
        Config one = load(BASE + "groupPath: team/sub\n");
        assertEquals(List.of("team/sub"), one.groupPaths());
        assertEquals("csv", one.outputFormat());
        assertEquals("memory", one.storage().type());

        // A flow list gives two paths in order. "Excel" passes validation despite its capital
        // letter, and the storage map is read together with its dbUrl.
        Config list = load(BASE + "groupPath: [a, b/c]\noutputFormat: Excel\nstorage: {type: database, dbUrl: jdbc:h2:mem:x}\n");
        assertEquals(List.of("a", "b/c"), list.groupPaths());
        assertEquals("jdbc:h2:mem:x", list.storage().dbUrl());
    }

    /**
     * Values are split on '|' and surrounding spaces are trimmed. The YAML holds literal
     * backslash-n pairs, which translateEscapes turns into newlines. The rows cover a missing
     * groupPath, a blank groupPath, a bad URL, a blank token, an unknown format and an unknown
     * storage type.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '"', value = {
            "serverUrl: https://gitlab.example\\ntoken: t\\nlocalReposPath: repos\\n | groupPath не может быть пустым",
            "serverUrl: https://gitlab.example\\ntoken: t\\nlocalReposPath: repos\\ngroupPath: ' '\\n | Элемент groupPath не может быть пустой строкой",
            "serverUrl: not a url\\ntoken: t\\nlocalReposPath: repos\\ngroupPath: g\\n | serverUrl должен быть валидным URL",
            "serverUrl: https://gitlab.example\\ntoken: ' '\\nlocalReposPath: repos\\ngroupPath: g\\n | token не может быть пустым",
            "serverUrl: https://gitlab.example\\ntoken: t\\nlocalReposPath: repos\\ngroupPath: g\\noutputFormat: pdf\\n | Неподдерживаемый формат вывода: pdf",
            "serverUrl: https://gitlab.example\\ntoken: t\\nlocalReposPath: repos\\ngroupPath: g\\nstorage: {type: file}\\n | Неподдерживаемый тип хранилища: file",
    })
    void badValuesAreRefused(String yaml, String message) {
        IOException error = assertThrows(IOException.class, () -> load(yaml.translateEscapes()));
        // Only a substring is matched, so the loader may add context around the message; on
        // failure the full message is shown.
        assertTrue(error.getMessage().contains(message), error.getMessage());
    }
}
