/*
 * Warns about a group whose description is null or empty, logging the group's web URL.
 */
package su.weltero.parents.scanner.checks.group;

import java.lang.invoke.MethodHandles;

import org.gitlab4j.api.models.Group;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class GroupEmptyDescription implements GroupCheck {

    private final Logger logger;

    @Autowired
    GroupEmptyDescription() {
        this(LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    /**
     * This constructor lets a caller supply the logger; Spring uses the no-argument one.
     */
    public GroupEmptyDescription(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void checkGroup(Group group) {
        // The null test comes first, so isEmpty is never called on null; a description of only
        // spaces is not empty and passes.
        if (group.getDescription() == null || group.getDescription().isEmpty()) {
            logger.warn("Group {} has no description!", group.getWebUrl());
        }
    }
}
