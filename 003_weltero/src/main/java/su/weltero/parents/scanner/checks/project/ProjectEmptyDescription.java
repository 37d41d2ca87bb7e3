/*
 * Warns about a project whose description is null or empty, logging the project's web URL.
 */
package su.weltero.parents.scanner.checks.project;

import java.lang.invoke.MethodHandles;

import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class ProjectEmptyDescription implements ProjectCheck {

    private final Logger logger;

    @Autowired
    ProjectEmptyDescription() {
        this(LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    /**
     * This constructor takes a caller-supplied logger; Spring uses the no-argument one.
     */
    ProjectEmptyDescription(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void checkProject(Project project) {
        // The null test comes first, so isEmpty is never called on null; a description of only
        // spaces passes.
        if (project.getDescription() == null || project.getDescription().isEmpty()) {
            logger.warn("Project {} has no description!", project.getWebUrl());
        }
    }
}
