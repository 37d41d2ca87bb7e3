/*
 * Reads a YAML file into Config with Jackson, so the Config constructor's checks run during
 * loading; a new mapper is built on each call.
 */
package su.weltero.gitlab.commit.analyzer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.io.IOException;

public final class ConfigLoader {
    private ConfigLoader() {}

    public static Config loadConfig(String filename) throws IOException {
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
        return mapper.readValue(new File(filename), Config.class);
    }
}
