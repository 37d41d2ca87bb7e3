/*
 * Logs a warning when a group's description is blank. The warning is issued only if
 * GroupEmptyDescriptionConfig enables the check for that group's path.
 */
package su.weltero.gitlab.scanner.checks.group;

import java.lang.invoke.MethodHandles;

import org.apache.commons.lang3.StringUtils;
import org.gitlab4j.api.models.Group;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class GroupEmptyDescription implements GroupCheck {

    private final Logger logger;
    private final GroupEmptyDescriptionConfig config;

    @Autowired
    GroupEmptyDescription(GroupEmptyDescriptionConfig config) {
        this(config, LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    public GroupEmptyDescription(GroupEmptyDescriptionConfig config, Logger logger) {
        this.config = config;
        this.logger = logger;
    }

    @Override
    public void checkGroup(final Group group) {

        // isBlank treats null, empty and whitespace-only descriptions alike, so a description of
        // three spaces still triggers the warning. The check only logs and does not change the
        // group.
        if (config.isOn(group)
                && StringUtils.isBlank(group.getDescription())) {
            logger.warn("Group {} has no description!", group.getWebUrl());
        }
    }
}
