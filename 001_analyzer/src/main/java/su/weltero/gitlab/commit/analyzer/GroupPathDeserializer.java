package su.weltero.gitlab.commit.analyzer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

/**
 * groupPath in config.yml is one path or a list of paths; either becomes a list.
 */
class GroupPathDeserializer extends JsonDeserializer<List<String>> {
    @Override
    public List<String> deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        // A YAML sequence such as [a, b/c] keeps its order; any other value becomes a one-element
        // list.
        if (parser.isExpectedStartArrayToken()) {
            // Fixed-size list: elements can be replaced but not added or removed.
            return Arrays.asList(parser.readValueAs(String[].class));
        }
        return List.of(parser.getValueAsString());
    }
}
