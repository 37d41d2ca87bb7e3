/*
 * Starts the whole Spring application on the sample GitLab data through SampleGitLab, runs
 * ScanGroup.scan once, and checks the captured console log. Each broken rule must appear once,
 * with URLs built from the GitLabStandIn address.
 */
package su.weltero.gitlab.scanner;

import static org.assertj.core.api.Assertions.assertThat;

import org.gitlab4j.api.GitLabApiException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import su.weltero.SampleGitLab;

@SpringBootTest(classes = Main.class)
@ExtendWith(OutputCaptureExtension.class)
class ScanGroupTest extends SampleGitLab {
    @Autowired
    private ScanGroup scanGroup;

    @Test
    void logsOneFindingPerBrokenRule(CapturedOutput output) throws GitLabApiException {
        // scan() returns nothing to check, so the log is the only result.
        scanGroup.scan();

        String url = gitLab.url();
        // Group URLs carry /groups/<full path> and project URLs /<path with namespace>, as
        // GitLabStandIn derives them. The "for 3 months" line is a warning and the "for year" line
        // an error.
        assertThat(output.getOut()).contains(
                "WARN", "Group " + url + "/groups/weltero/backend has no description!",
                "Group " + url + "/groups/weltero/backend has no avatar!",
                "project " + url + "/weltero/backend/service for 3 months.",
                "Project " + url + "/weltero/backend/service has different merge method from the fast forward!",
                "Project " + url + "/weltero/backend/service have merge check from 'Skipped pipelines",
                "Project " + url + "/weltero/backend/service have merge check different from 'All threads",
                "Project " + url + "/weltero/backend/service has no description!",
                "Project " + url + "/weltero/backend/service have no any milestones!",
                "Project " + url + "/weltero/backend/service has no avatar!",
                "project " + url + "/weltero/backend/old for year.");
        // Exactly ten WARN or ERROR lines, one per expected message, so no finding is logged
        // twice. The spaces around the level depend on the log pattern.
        assertThat(output.getOut().lines().filter(line -> line.contains(" WARN ") || line.contains(" ERROR ")))
                .hasSize(10);
        // The archive group is excluded by the regexp, the legacy project is archived.
        assertThat(output.getOut()).doesNotContain("weltero/archive", "weltero/legacy");
    }
}
