/*
 * Saves commits with a project name, returns them all as a map, and tests membership by commit id.
 */
package su.weltero.gitlab.commit.analyzer;

import java.util.Map;

interface CommitStorage {
    void save(CommitInfo commit, String projectName);
    Map<String, CommitInfo> loadAll();
    boolean contains(String commitId);
}
