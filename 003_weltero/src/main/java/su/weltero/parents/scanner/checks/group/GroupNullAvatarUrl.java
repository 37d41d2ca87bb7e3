/*
 * Warns when a group has no avatar URL, logging the group's web URL.
 */
package su.weltero.parents.scanner.checks.group;

import java.lang.invoke.MethodHandles;

import org.gitlab4j.api.models.Group;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class GroupNullAvatarUrl implements GroupCheck {

    private final Logger logger;

    @Autowired
    GroupNullAvatarUrl() {
        this(LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    /**
     * This constructor takes a caller-supplied logger; Spring uses the no-argument one.
     */
    public GroupNullAvatarUrl(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void checkGroup(Group group) {
        // Only null counts as missing, so an empty URL string passes silently.
        if (group.getAvatarUrl() == null) {
            logger.warn("Group {} has no avatar!", group.getWebUrl());
        }
    }
}
