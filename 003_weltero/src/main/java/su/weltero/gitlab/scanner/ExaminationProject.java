/*
 * Runs every registered ProjectCheck on one project. ScanProject calls it for each non-archived
 * project of a group.
 */
package su.weltero.gitlab.scanner;

import java.lang.invoke.MethodHandles;
import java.util.Set;

import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import su.weltero.gitlab.scanner.checks.project.ProjectCheck;

@Component
class ExaminationProject {

    private final Logger logger;

    /**
     * Spring injects all ProjectCheck beans here. If the set is empty, examination does nothing
     * beyond the optional debug log.
     */
    private final Set<ProjectCheck> projectChecks;

    ExaminationProject(Set<ProjectCheck> projectChecks, Logger logger) {
        this.projectChecks = projectChecks;
        this.logger = logger;
    }

    @Autowired
    public ExaminationProject(Set<ProjectCheck> projectChecks) {
        this(projectChecks, LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    /**
     * A GitLabApiException from any check stops the loop, so the remaining checks and the
     * remaining projects are skipped.
     */
    void examination(final Project project) throws GitLabApiException {

        if (logger.isDebugEnabled()) {
            logger.debug(project.toString());
        }

        for (ProjectCheck projectCheck : projectChecks) {
            projectCheck.checkProject(project);
        }
    }
}
