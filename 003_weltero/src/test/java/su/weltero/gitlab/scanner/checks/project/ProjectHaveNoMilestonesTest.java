/*
 * Calls the milestones check for a project id the sample data lacks, so GitLabStandIn answers 404.
 * In this package the check lets the GitLabApiException out and logs nothing.
 */
package su.weltero.gitlab.scanner.checks.project;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;

import org.gitlab4j.api.GitLabApi;
import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.models.Project;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;

import su.weltero.SampleGitLab;
import su.weltero.stubs.GitLabStandIn;

class ProjectHaveNoMilestonesTest {
    @Test
    void apiErrorStopsTheCheck() throws Exception {
        Logger logger = mock(Logger.class);
        try (GitLabStandIn gitLab = SampleGitLab.start();
             GitLabApi gitLabApi = new GitLabApi(gitLab.url(), "sample-token")) {
            ProjectHaveNoMilestones check = new ProjectHaveNoMilestones(logger, gitLabApi);

            assertThrows(GitLabApiException.class, () -> check.checkProject(new Project().withId(404L)));
        }
        // No log call happens either before or after the exception.
        verifyNoInteractions(logger);
    }
}
