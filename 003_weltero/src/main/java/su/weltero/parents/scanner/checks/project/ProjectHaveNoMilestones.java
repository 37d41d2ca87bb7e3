/*
 * Fetches a project's milestones through the shared GitLab client and reports at info level when
 * there are none. Each project checked costs one extra API request.
 */
package su.weltero.parents.scanner.checks.project;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.gitlab4j.api.GitLabApi;
import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.MilestonesApi;
import org.gitlab4j.api.models.Milestone;
import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class ProjectHaveNoMilestones implements ProjectCheck {

    private final Logger logger;
    private final GitLabApi gitLabApi;

    @Autowired
    ProjectHaveNoMilestones(GitLabApi gitLabApi) {
        this(LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()), gitLabApi);
    }

    /**
     * This constructor takes a caller-supplied logger as well as the client; Spring uses the other
     * one.
     */
    ProjectHaveNoMilestones(Logger logger, GitLabApi gitLabApi) {
        this.logger = logger;
        this.gitLabApi = gitLabApi;
    }

    @Override
    public void checkProject(Project project) {
        // checkProject declares no checked exceptions, so an API failure is caught here and
        // logged, and the scan goes on with the next check and project.
        try {
            MilestonesApi milestonesApi = gitLabApi.getMilestonesApi();
            List<Milestone> milestones = milestonesApi.getMilestones(project.getId());

            if (milestones.isEmpty()) {
                logger.info("Project {} have no any milestones!", project.getWebUrl());
            }
        } catch (GitLabApiException e) {
            // With one placeholder and the exception as the last argument, SLF4J fills the
            // placeholder with the URL and logs the stack trace after the message.
            logger.error("Exception when try to get project ({}) milestones", project.getWebUrl(), e);
        }
    }
}
