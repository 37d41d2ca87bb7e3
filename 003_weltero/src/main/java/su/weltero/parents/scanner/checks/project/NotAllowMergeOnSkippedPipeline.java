/*
 * Warns unless a project explicitly refuses to treat skipped pipelines as successful for merging,
 * logging the project's web URL.
 */
package su.weltero.parents.scanner.checks.project;

import static java.lang.Boolean.FALSE;

import java.lang.invoke.MethodHandles;

import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class NotAllowMergeOnSkippedPipeline implements ProjectCheck {

    private final Logger logger;

    @Autowired
    NotAllowMergeOnSkippedPipeline() {
        this(LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    /**
     * This constructor takes a caller-supplied logger; Spring uses the no-argument one.
     */
    NotAllowMergeOnSkippedPipeline(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void checkProject(Project project) {
        // Only an explicit FALSE passes: TRUE warns, and so does a null setting, since
        // FALSE.equals(null) is false.
        if (!FALSE.equals(project.getAllowMergeOnSkippedPipeline())) {
            logger.warn("Project {} have merge check from 'Skipped pipelines are considered successful'!",
                    project.getWebUrl());
        }
    }
}
