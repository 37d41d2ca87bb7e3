/*
 * Contract for a single group rule that ExaminationGroup invokes once per group; the constant is
 * the shared prefix for the rules' property keys.
 */
package su.weltero.gitlab.scanner.checks.group;

import org.gitlab4j.api.models.Group;

public interface GroupCheck {

    String GROUP_PROPERTIES_PREFIX = "gitlab.scanner.group.";

    void checkGroup(final Group group);
}
