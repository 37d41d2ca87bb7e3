/*
 * Warns when a project's description is blank, but only while the switch in the injected
 * ProjectEmptyDescriptionConfig is on.
 */
package su.weltero.gitlab.scanner.checks.project;

import java.lang.invoke.MethodHandles;

import org.apache.commons.lang3.StringUtils;
import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class ProjectEmptyDescription
    implements ProjectCheck {

    private final Logger logger;
    private final ProjectEmptyDescriptionConfig config;

    @Autowired
    ProjectEmptyDescription(ProjectEmptyDescriptionConfig config) {
        this(config, LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    /**
     * Takes the config and any logger; the Spring constructor above passes a class-named logger.
     */
    ProjectEmptyDescription(ProjectEmptyDescriptionConfig config, Logger logger) {
        this.config = config;
        this.logger = logger;
    }

    @Override
    public void checkProject(Project project) {

        // The switch is tested first, so a disabled check reads nothing from the project; isBlank
        // treats null, empty and whitespace-only descriptions alike.
        if (config.isOn() && StringUtils.isBlank(project.getDescription())) {
            logger.warn("Project {} has no description!", project.getWebUrl());
        }

    }
}
