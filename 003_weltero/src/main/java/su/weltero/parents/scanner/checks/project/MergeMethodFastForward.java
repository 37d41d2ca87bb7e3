/*
 * Warns about a project whose merge method is anything other than fast-forward.
 */
package su.weltero.parents.scanner.checks.project;

import static org.gitlab4j.api.models.Project.MergeMethod.FF;

import java.lang.invoke.MethodHandles;

import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class MergeMethodFastForward implements ProjectCheck {

    private final Logger logger;

    @Autowired
    MergeMethodFastForward() {
        this(LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    /**
     * This constructor takes a caller-supplied logger; Spring uses the no-argument one.
     */
    MergeMethodFastForward(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void checkProject(Project project) {
        // FF.equals accepts a null merge method, and null counts as different, so it is warned
        // about too.
        if (!FF.equals(project.getMergeMethod())) {
            logger.warn("Project {} has different merge method from the fast forward!", project.getWebUrl());
        }
    }
}
