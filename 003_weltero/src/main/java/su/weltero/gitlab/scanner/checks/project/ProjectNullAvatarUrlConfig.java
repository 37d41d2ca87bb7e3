/*
 * Holds the switch for the avatar check, bound from gitlab.scanner.project.avatar.on and true when
 * that property is absent.
 */
package su.weltero.gitlab.scanner.checks.project;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
class ProjectNullAvatarUrlConfig {

    private static final String PREFIX = ProjectCheck.PROJECT_PROPERTIES_PREFIX + "avatar.";

    @Value("${" + PREFIX + "on:true}")
    private boolean on;

    boolean isOn() {
        return on;
    }
}
