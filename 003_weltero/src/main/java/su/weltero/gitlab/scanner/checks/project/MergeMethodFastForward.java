/*
 * Warns about any project whose merge method is not fast-forward.
 */
package su.weltero.gitlab.scanner.checks.project;

import java.lang.invoke.MethodHandles;

import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class MergeMethodFastForward
    implements ProjectCheck {

    private final Logger logger;

    @Autowired
    MergeMethodFastForward() {
        // Spring uses this constructor, which supplies a logger named after the class.
        this(LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    MergeMethodFastForward(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void checkProject(Project project) {

        // Calling equals on the constant means a null merge method also counts as different and is
        // warned about.
        if (!Project.MergeMethod.FF.equals(project.getMergeMethod())) {
            logger.warn("Project {} has different merge method from the fast forward!", project.getWebUrl());
        }

    }
}
