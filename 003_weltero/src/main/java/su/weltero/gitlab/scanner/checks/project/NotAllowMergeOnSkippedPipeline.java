/*
 * Warns about a project unless its setting to treat skipped pipelines as successful is explicitly
 * turned off.
 */
package su.weltero.gitlab.scanner.checks.project;

import java.lang.invoke.MethodHandles;

import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class NotAllowMergeOnSkippedPipeline
    implements ProjectCheck {

    private final Logger logger;

    @Autowired
    NotAllowMergeOnSkippedPipeline() {
        // Spring builds the bean through this constructor; the other constructor accepts any
        // logger.
        this(LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    NotAllowMergeOnSkippedPipeline(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void checkProject(Project project) {

        // Comparing against Boolean.FALSE makes a null setting count as enabled, so a project that
        // reports no value is warned about too.
        if (!Boolean.FALSE.equals(project.getAllowMergeOnSkippedPipeline())) {
            logger.warn("Project {} have merge check from 'Skipped pipelines are considered successful'!", project.getWebUrl());
        }

    }
}
