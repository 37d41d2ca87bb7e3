/*
 * Runs GroupExplorer end to end against GitLabStandIn, which serves a small group tree whose
 * projects point at local repositories in the temp directory. The test then reads the CSV that
 * GroupExplorer writes under local/. The commits are built with GitServiceTest.commit.
 */
package su.weltero.gitlab.commit.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.gitlab4j.api.GitLabApi;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import su.weltero.stubs.GitLabStandIn;

class GroupExplorerTest {
    /**
     * Group team holds app and the archived old; its subgroup sub holds lib. Each repository value
     * is resolved against the data file's directory, which is dir.
     */
    private static final String DATA = """
            {"token": "secret",
             "groups": [{"id": 1, "name": "Team", "path": "team"},
                        {"id": 2, "name": "Sub", "path": "sub", "parent_id": 1}],
             "projects": [{"id": 10, "name": "App", "path": "app", "group_id": 1, "repository": "app"},
                          {"id": 11, "name": "Old", "path": "old", "group_id": 1, "archived": true, "repository": "old"},
                          {"id": 12, "name": "Lib", "path": "lib", "group_id": 2, "repository": "lib"}]}
            """;

    @TempDir
    Path dir;

    /**
     * Creates dir/<name>, or reuses it when it exists, commits each content into <name>.txt in
     * turn, and returns the last commit id.
     */
    private String makeRepository(String name, String... contents) throws Exception {
        File repoDir = dir.resolve(name).toFile();
        String last = null;
        try (Git git = Git.init().setDirectory(repoDir).call()) {
            for (String content : contents) {
                Files.writeString(new File(repoDir, name + ".txt").toPath(), content);
                last = GitServiceTest.commit(git, name).getName();
            }
        }
        return last;
    }

    private List<String> explore(GitLabStandIn gitLab) throws Exception {
        // The token must match the one in the data file, or every request gets a 401.
        try (GitLabApi gitLabApi = new GitLabApi(gitLab.url(), "secret")) {
            // Clones into dir/local, writes CSV and keeps commits in memory, so each call starts
            // with an empty store.
            new GroupExplorer(new GitLabService(gitLabApi), dir.resolve("local").toString(), "csv",
                    new StorageConfig("memory", null), false, "secret").exploreGroup("team");
        }
        return Files.readAllLines(dir.resolve("local/all_commits.csv"));
    }

    @Test
    void exploresGroupAndSubgroupsAndWritesCommitStatistics() throws Exception {
        String app = makeRepository("app", "one\n", "one\ntwo words\n");
        String old = makeRepository("old", "old\n");
        String lib = makeRepository("lib", "lib\n");
        Files.writeString(dir.resolve("data.json"), DATA);

        try (GitLabStandIn gitLab = new GitLabStandIn(0, dir.resolve("data.json"))) {
            List<String> lines = explore(gitLab);

            // The four lines are the header, app's two commits and lib's one; old is archived and
            // skipped.
            assertEquals(4, lines.size());
            // app's second commit adds "two words": one modified file, one line, 9 chars and 8
            // non-whitespace chars, with no errors.
            assertTrue(lines.stream().anyMatch(line -> line.startsWith("\"" + app + "\"")
                    && line.endsWith(",1,0,1,0,1,1,0,9,9,0,8,8,0,0")), String.join("\n", lines));
            assertTrue(lines.stream().anyMatch(line -> line.startsWith("\"" + lib + "\"")));
            assertFalse(lines.stream().anyMatch(line -> line.startsWith("\"" + old + "\"")));
            // The clone path follows the group's full path, team/sub, then the project path.
            assertTrue(dir.resolve("local/team/sub/lib/lib.txt").toFile().exists());

            // Adds a third commit to app; the second run has to bring the existing clone up to
            // date to list it.
            String pulled = makeRepository("app", "one\ntwo words\nthree\n");
            assertTrue(explore(gitLab).stream().anyMatch(line -> line.startsWith("\"" + pulled + "\"")));
        }
    }
}
