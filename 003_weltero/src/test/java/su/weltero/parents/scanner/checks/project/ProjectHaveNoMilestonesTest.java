/*
 * Unlike the gitlab.scanner check, this ProjectHaveNoMilestones catches the GitLabApiException
 * raised by the 404 answer for an unknown project id, logs it as an error and returns normally.
 */
package su.weltero.parents.scanner.checks.project;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import org.gitlab4j.api.GitLabApi;
import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.models.Project;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;

import su.weltero.SampleGitLab;
import su.weltero.stubs.GitLabStandIn;

class ProjectHaveNoMilestonesTest {
    @Test
    void apiErrorIsLoggedAndTheCheckReturns() throws Exception {
        Logger logger = mock(Logger.class);
        try (GitLabStandIn gitLab = SampleGitLab.start();
             GitLabApi gitLabApi = new GitLabApi(gitLab.url(), "sample-token")) {
            new ProjectHaveNoMilestones(logger, gitLabApi)
                    .checkProject(new Project().withId(404L).withWebUrl("http://gitlab/p"));
        }
        // SLF4J treats the trailing exception as the throwable, so the template has one
        // placeholder, filled by the web URL.
        verify(logger).error(eq("Exception when try to get project ({}) milestones"), eq("http://gitlab/p"),
                any(GitLabApiException.class));
    }
}
