/*
 * Warns about a project with no avatar URL, gated by the switch in ProjectNullAvatarUrlConfig.
 */
package su.weltero.gitlab.scanner.checks.project;

import java.lang.invoke.MethodHandles;

import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class ProjectNullAvatarUrl
    implements ProjectCheck {

    private final Logger logger;
    private final ProjectNullAvatarUrlConfig config;

    @Autowired
    ProjectNullAvatarUrl(ProjectNullAvatarUrlConfig config) {
        this(config, LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    ProjectNullAvatarUrl(ProjectNullAvatarUrlConfig config, Logger logger) {
        this.config = config;
        this.logger = logger;
    }

    @Override
    public void checkProject(Project project) {

        // Only null counts as missing, so an empty avatar URL passes, unlike the blank test in the
        // description check; the switch is tested first, so nothing is read when it is off.
        if (config.isOn() && project.getAvatarUrl() == null) {
            logger.warn("Project {} has no avatar!", project.getWebUrl());
        }

    }
}
