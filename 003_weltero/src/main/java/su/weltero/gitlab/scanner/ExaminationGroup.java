/*
 * Runs every registered group check on one group, then hands the group to ScanProject so its
 * projects are examined. ScanGroup calls this once for each group that passes its exclusion
 * filter.
 */
package su.weltero.gitlab.scanner;

import java.lang.invoke.MethodHandles;
import java.util.Set;

import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.models.Group;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import su.weltero.gitlab.scanner.checks.group.GroupCheck;

@Component
class ExaminationGroup {

    private final Logger logger;
    /**
     * Spring fills this set with every GroupCheck bean. The order in which checks run follows the
     * set's iteration order.
     */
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

    void examination(final Group group) throws GitLabApiException {

        // The guard avoids building group.toString() when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug(group.toString());
        }

        for (GroupCheck groupCheck : groupChecks) {
            groupCheck.checkGroup(group);
        }

        // Projects are scanned only after all group checks have run. A GitLabApiException from the
        // scan propagates out of examination and ends the run.
        scanProject.scan(group);
    }
}
