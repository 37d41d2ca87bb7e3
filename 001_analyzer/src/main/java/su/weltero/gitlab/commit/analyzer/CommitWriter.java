/*
 * Writes a map of commits into a directory and returns the resulting file.
 */
package su.weltero.gitlab.commit.analyzer;

import java.io.File;
import java.util.Map;

public interface CommitWriter {
    File writeCommits(Map<String, CommitInfo> commitData, File tempDir) throws CommitWriteException;
}
