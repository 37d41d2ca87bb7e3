/*
 * Builds real repositories with JGit in temporary directories and runs GitService.getAllCommits
 * over them. It checks each commit's statistics as a CSV string, with commits keyed by commit id.
 * GroupExplorerTest also uses commit().
 */
package su.weltero.gitlab.commit.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GitServiceTest {
    @TempDir
    File repoDir;

    /**
     * Stages every file and commits tracked changes and deletions through setAll. Signing is
     * turned off so a user's git signing settings cannot break the test.
     */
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
            // The third commit only deletes b.txt: one line, 3 chars and 2 non-whitespace chars
            // deleted.
            git.rm().addFilepattern("b.txt").call();
            third = commit(git, "third");
        }

        Map<String, CommitInfo> commits = new GitService(false, null).getAllCommits(repoDir);

        assertEquals(3, commits.size());
        // The root commit has no parent to diff against, so all its counts are zero.
        assertEquals("0,0,0,0,0,0,0,0,0,0,0,0,0,0", commits.get(first.getName()).stats().toCsvString());
        // files changed/added/modified/deleted, lines, chars, non-whitespace (changed, added, deleted), errors
        assertEquals("2,1,1,0,3,2,1,25,17,8,21,14,7,0", commits.get(second.getName()).stats().toCsvString());
        assertEquals("1,0,0,1,1,0,1,3,0,3,2,0,2,0", commits.get(third.getName()).stats().toCsvString());
        assertEquals("Ann", commits.get(third.getName()).authorName());
        assertEquals(1, commits.get(third.getName()).parentCount());
    }

    @Test
    void submodulePointerChangesAreCountedWithoutContent(@TempDir File libDir) throws Exception {
        RevCommit added, moved;
        try (Git lib = Git.init().setDirectory(libDir).call();
             Git git = Git.init().setDirectory(repoDir).call()) {
            Files.writeString(new File(libDir, "lib.txt").toPath(), "lib\n");
            commit(lib, "lib");
            Files.writeString(new File(repoDir, "a.txt").toPath(), "a\n");
            commit(git, "first");
            // Adds .gitmodules and the lib gitlink; the returned submodule Git is closed right
            // away.
            git.submoduleAdd().setPath("lib").setURI(libDir.toURI().toString()).call().close();
            added = commit(git, "add submodule");
            // Commits inside the submodule's checkout, so the next outer commit only moves the
            // gitlink.
            try (Git sub = Git.open(new File(repoDir, "lib"))) {
                Files.writeString(new File(repoDir, "lib/lib.txt").toPath(), "lib 2\n");
                commit(sub, "lib 2");
            }
            moved = commit(git, "move submodule");
        }

        Map<String, CommitInfo> commits = new GitService(false, null).getAllCommits(repoDir);

        // The lib repository's own commits are not walked; only first, added and moved are
        // counted.
        assertEquals(3, commits.size());
        // Two files and four lines are added: three .gitmodules lines plus one for the gitlink.
        // Character counts are left out because .gitmodules holds the temporary directory's URL.
        assertTrue(commits.get(added.getName()).stats().toCsvString().startsWith("2,2,0,0,4,4,0,"));
        // A moved submodule counts as one modified file with one line replaced and no characters.
        assertEquals("1,0,1,0,2,1,1,0,0,0,0,0,0,0", commits.get(moved.getName()).stats().toCsvString());
    }

    @Test
    void ignoringSslErrorsLeavesJvmDefaultsAlone() {
        SSLSocketFactory socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        // Building GitService with true must not replace the JVM-wide HTTPS socket factory or
        // hostname verifier; the same instances are expected afterwards.
        new GitService(true, "token");

        assertSame(socketFactory, HttpsURLConnection.getDefaultSSLSocketFactory());
        assertSame(hostnameVerifier, HttpsURLConnection.getDefaultHostnameVerifier());
    }
}
