/*
 * Runs each ProjectCheck bean that Spring collects into the injected set against one project;
 * ScanProject calls this once for each non-archived project.
 */
package su.weltero.parents.scanner;

import java.lang.invoke.MethodHandles;
import java.util.Set;

import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import su.weltero.parents.scanner.checks.project.ProjectCheck;

@Component
class ExaminationProject {

    private final Logger logger;
    private final Set<ProjectCheck> projectChecks;

    ExaminationProject(Set<ProjectCheck> projectChecks, Logger logger) {
        this.projectChecks = projectChecks;
        this.logger = logger;
    }

    @Autowired
    public ExaminationProject(Set<ProjectCheck> projectChecks) {
        this(projectChecks, LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    void examination(Project project) {
        // The guard skips building the project's string form unless debug is enabled.
        if (logger.isDebugEnabled()) {
            logger.debug(project.toString());
        }

        // Checks return nothing and report through their own loggers, so this loop only fans the
        // project out.
        for (ProjectCheck projectCheck : projectChecks) {
            projectCheck.checkProject(project);
        }
    }
}
