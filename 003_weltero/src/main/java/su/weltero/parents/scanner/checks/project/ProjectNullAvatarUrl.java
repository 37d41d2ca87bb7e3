/*
 * Warns when a project has no avatar URL, logging the project's web URL.
 */
package su.weltero.parents.scanner.checks.project;

import java.lang.invoke.MethodHandles;

import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class ProjectNullAvatarUrl implements ProjectCheck {

    private final Logger logger;

    @Autowired
    ProjectNullAvatarUrl() {
        this(LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    /**
     * This constructor takes a caller-supplied logger; Spring uses the no-argument one.
     */
    ProjectNullAvatarUrl(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void checkProject(Project project) {
        // Only null counts as missing, so an empty URL string passes silently.
        if (project.getAvatarUrl() == null) {
            logger.warn("Project {} has no avatar!", project.getWebUrl());
        }
    }
}
