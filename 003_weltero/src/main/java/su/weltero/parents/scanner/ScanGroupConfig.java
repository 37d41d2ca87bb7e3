/*
 * Supplies the root group value from gitlab.scanner.root.group, or an empty string when unset.
 */
package su.weltero.parents.scanner;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
class ScanGroupConfig {
    @Value("${gitlab.scanner.root.group:}")
    private String rootGroup;

    String getRootGroup() {
        return rootGroup;
    }
}
