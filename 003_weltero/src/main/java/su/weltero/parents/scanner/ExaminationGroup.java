/*
 * Runs each GroupCheck bean that Spring puts into the injected set against one group, then hands
 * the group to ScanProject so its projects are scanned. A new check class is picked up just by
 * being a GroupCheck component.
 */
package su.weltero.parents.scanner;

import java.lang.invoke.MethodHandles;
import java.util.Set;

import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.models.Group;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import su.weltero.parents.scanner.checks.group.GroupCheck;

@Component
class ExaminationGroup {

    private final Logger logger;
    private final Set<GroupCheck> groupChecks;
    private final ScanProject scanProject;

    ExaminationGroup(Set<GroupCheck> groupChecks, ScanProject scanProject, Logger logger) {
        this.groupChecks = groupChecks;
        this.scanProject = scanProject;
        this.logger = logger;
    }

    @Autowired
    ExaminationGroup(Set<GroupCheck> groupChecks, ScanProject scanProject) {
        this(groupChecks, scanProject, LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    void examination(Group group) throws GitLabApiException {
        // The guard skips building the group's string form when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug(group.toString());
        }

        for (GroupCheck groupCheck : groupChecks) {
            groupCheck.checkGroup(group);
        }

        // Projects are scanned only after every group check has returned, and a GitLabApiException
        // from listing them propagates to ScanGroup.
        scanProject.scan(group);
    }
}
