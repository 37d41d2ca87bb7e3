/*
 * Runs the parents scanner over the same sample data and captured log as the gitlab.scanner test,
 * but with no group exclusion. The archive group is reported too, and the milestones finding drops
 * to INFO.
 */
package su.weltero.parents.scanner;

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
    void logsOneFindingPerBrokenRuleWithoutExclusion(CapturedOutput output) throws GitLabApiException {
        scanGroup.scan();

        String url = gitLab.url();
        // The archive group's missing avatar is listed here because nothing excludes that group.
        assertThat(output.getOut()).contains(
                "Group " + url + "/groups/weltero/backend has no description!",
                "Group " + url + "/groups/weltero/backend has no avatar!",
                "Group " + url + "/groups/weltero/archive has no avatar!",
                "project " + url + "/weltero/backend/service for 3 months.",
                "Project " + url + "/weltero/backend/service has different merge method from the fast forward!",
                "Project " + url + "/weltero/backend/service have merge check from 'Skipped pipelines",
                "Project " + url + "/weltero/backend/service have merge check different from 'All threads",
                "Project " + url + "/weltero/backend/service has no description!",
                "Project " + url + "/weltero/backend/service has no avatar!",
                "project " + url + "/weltero/backend/old for year.");
        // There are still ten WARN or ERROR lines: the archive avatar finding takes the place of
        // the milestones one, which is logged at INFO.
        assertThat(output.getOut().lines().filter(line -> line.contains(" WARN ") || line.contains(" ERROR ")))
                .hasSize(10);
        // Exactly one milestones line, at INFO, for the service project.
        assertThat(output.getOut().lines().filter(line -> line.contains("have no any milestones!")))
                .singleElement().asString().contains(" INFO ", "/weltero/backend/service have");
        // The legacy project is still skipped even without an exclusion setting.
        assertThat(output.getOut()).doesNotContain("weltero/legacy");
    }
}
