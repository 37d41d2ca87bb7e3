/*
 * Warns about a project that has no milestones, fetching them through the injected GitLab API on
 * every call. It is the only check here that makes a request and can throw GitLabApiException to
 * its caller.
 */
package su.weltero.gitlab.scanner.checks.project;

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
class ProjectHaveNoMilestones
    implements ProjectCheck {

    private final Logger logger;
    private final GitLabApi gitLabApi;

    @Autowired
    ProjectHaveNoMilestones(GitLabApi gitLabApi) {
        this(LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()), gitLabApi);
    }

    ProjectHaveNoMilestones(Logger logger,
        GitLabApi gitLabApi) {
        this.logger = logger;
        this.gitLabApi = gitLabApi;
    }

    @Override
    public void checkProject(Project project)
        throws GitLabApiException {

        MilestonesApi milestonesApi = gitLabApi.getMilestonesApi();
        // Only emptiness matters, yet the whole milestone list for the project id is requested;
        // any API failure propagates out of checkProject without being logged.
        List<Milestone> milestones = milestonesApi.getMilestones(project.getId());

        if (milestones.isEmpty()) {
            logger.warn("Project {} have no any milestones!", project.getWebUrl());
        }
    }
}
