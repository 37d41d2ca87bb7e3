/*
 * One rule applied to a group; implementations report findings by logging and return nothing.
 */
package su.weltero.parents.scanner.checks.group;

import org.gitlab4j.api.models.Group;

public interface GroupCheck {
    void checkGroup(Group group);
}
