/*
 * Warns unless a project requires every discussion thread to be resolved before merging, logging
 * the project's web URL.
 */
package su.weltero.parents.scanner.checks.project;

import static java.lang.Boolean.TRUE;

import java.lang.invoke.MethodHandles;

import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class OnlyAllowMergeIfAllDiscussionsAreResolved implements ProjectCheck {

    private final Logger logger;

    @Autowired
    OnlyAllowMergeIfAllDiscussionsAreResolved() {
        this(LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    /**
     * This constructor takes a caller-supplied logger; Spring uses the no-argument one.
     */
    OnlyAllowMergeIfAllDiscussionsAreResolved(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void checkProject(Project project) {
        // Only an explicit TRUE passes: FALSE and a null setting both log the warning, because
        // TRUE.equals(null) is false.
        if (!TRUE.equals(project.getOnlyAllowMergeIfAllDiscussionsAreResolved())) {
            logger.warn("Project {} have merge check different from 'All threads must be resolved'!",
                    project.getWebUrl());
        }
    }
}
