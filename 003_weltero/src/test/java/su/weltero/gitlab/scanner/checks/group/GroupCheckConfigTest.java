/*
 * Builds only the two group check configuration beans in an ApplicationContextRunner and checks
 * how their on switches read properties. The checks are on by default, can be turned off globally,
 * and a tuning key can override the switch for one group.
 */
package su.weltero.gitlab.scanner.checks.group;

import static org.assertj.core.api.Assertions.assertThat;

import org.gitlab4j.api.models.Group;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class GroupCheckConfigTest {
    /**
     * Only full paths are set. The description check takes the group to find its tuning key; the
     * avatar check does not.
     */
    private static final Group TEAM_SUB = new Group().withFullPath("team/sub");
    private static final Group OTHER = new Group().withFullPath("other");

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withBean(GroupEmptyDescriptionConfig.class)
            .withBean(GroupNullAvatarUrlConfig.class);

    @Test
    void checksAreOnByDefault() {
        runner.run(context -> {
            assertThat(context.getBean(GroupEmptyDescriptionConfig.class).isOn(TEAM_SUB)).isTrue();
            assertThat(context.getBean(GroupNullAvatarUrlConfig.class).isOn()).isTrue();
        });
    }

    @Test
    void onSwitchesTurnChecksOff() {
        runner.withPropertyValues("gitlab.scanner.group.description.on=false", "gitlab.scanner.group.avatar.on=false")
                .run(context -> {
                    assertThat(context.getBean(GroupEmptyDescriptionConfig.class).isOn(TEAM_SUB)).isFalse();
                    assertThat(context.getBean(GroupNullAvatarUrlConfig.class).isOn()).isFalse();
                });
    }

    @Test
    void tuningKeyOfTheGroupWinsOverTheGlobalSwitch() {
        // A group's tuning key is its full path with '/' turned into '.', so team/sub reads
        // gitlab.scanner.group.tuning.team.sub.description.on. OTHER has no tuning key and follows
        // the global false.
        runner.withPropertyValues("gitlab.scanner.group.description.on=false",
                        "gitlab.scanner.group.tuning.team.sub.description.on=true")
                .run(context -> {
                    assertThat(context.getBean(GroupEmptyDescriptionConfig.class).isOn(TEAM_SUB)).isTrue();
                    assertThat(context.getBean(GroupEmptyDescriptionConfig.class).isOn(OTHER)).isFalse();
                });
        // An empty tuning value turns the check off rather than falling back to the default on.
        runner.withPropertyValues("gitlab.scanner.group.tuning.team.sub.description.on=")
                .run(context -> assertThat(context.getBean(GroupEmptyDescriptionConfig.class).isOn(TEAM_SUB)).isFalse());
    }
}
