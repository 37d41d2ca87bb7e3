package su.weltero.gitlab.commit.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GitServiceTest {
    @TempDir
    File repoDir;

    static RevCommit commit(Git git, String message) throws Exception {
        git.add().addFilepattern(".").call();
        return git.commit().setAll(true).setMessage(message).setAuthor("Ann", "ann@example.com")
                .setCommitter("Ann", "ann@example.com").setSign(false).call();
    }

    @Test
    void statisticsOfEachCommit() throws Exception {
        RevCommit first, second, third;
        try (Git git = Git.init().setDirectory(repoDir).call()) {
            Files.writeString(new File(repoDir, "a.txt").toPath(), "line one\nline two\n");
            first = commit(git, "first");
            Files.writeString(new File(repoDir, "a.txt").toPath(), "line one\nline 2 changed\n");
            Files.writeString(new File(repoDir, "b.txt").toPath(), "b b\n");
            second = commit(git, "second");
            git.rm().addFilepattern("b.txt").call();
            third = commit(git, "third");
        }

        Map<String, CommitInfo> commits = new GitService(false, null).getAllCommits(repoDir);

        assertEquals(3, commits.size());
        assertEquals("0,0,0,0,0,0,0,0,0,0,0,0,0,0", commits.get(first.getName()).stats().toCsvString());
        // files changed/added/modified/deleted, lines, chars, non-whitespace (changed, added, deleted), errors
        assertEquals("2,1,1,0,3,2,1,25,17,8,21,14,7,0", commits.get(second.getName()).stats().toCsvString());
        assertEquals("1,0,0,1,1,0,1,3,0,3,2,0,2,0", commits.get(third.getName()).stats().toCsvString());
        assertEquals("Ann", commits.get(third.getName()).authorName());
        assertEquals(1, commits.get(third.getName()).parentCount());
    }
}
