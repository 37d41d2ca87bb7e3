package su.weltero;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import su.weltero.stubs.GitLabStandIn;

/**
 * Starts the GitLab stand-in on the sample data for a Spring test and points the scanner at it.
 */
public abstract class SampleGitLab {
    protected static GitLabStandIn gitLab;

    public static GitLabStandIn start() {
        try {
            // Resolved against the working directory; the data file sits in the stubs folder
            // beside this module.
            return new GitLabStandIn(0, Path.of("../stubs/gitlab-sample.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void gitLab(DynamicPropertyRegistry registry) {
        gitLab = start();
        registry.add("gitlab.scanner.host.url", gitLab::url);
    }

    @AfterAll
    static void stop() {
        // Static, so subclasses stop the server once after all their tests.
        gitLab.close();
    }
}
