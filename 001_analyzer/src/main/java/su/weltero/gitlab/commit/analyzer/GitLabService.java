/*
 * Thin wrapper over the gitlab4j GroupApi that looks up a group by path and lists its projects and
 * subgroups. API errors propagate to the caller unchanged as GitLabApiException.
 */
package su.weltero.gitlab.commit.analyzer;

import java.util.List;
import java.util.Objects;

import org.gitlab4j.api.GitLabApi;
import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.models.Group;
import org.gitlab4j.api.models.Project;

public final class GitLabService {
    private final GitLabApi gitLabApi;

    /**
     * Rejects a null client at construction, so later calls cannot fail on a missing client.
     */
    public GitLabService(GitLabApi gitLabApi) {
        this.gitLabApi = Objects.requireNonNull(gitLabApi,
                "gitLabApi не может быть null");
    }

    public Group getGroup(String groupPath) throws GitLabApiException {
        return gitLabApi.getGroupApi().getGroup(groupPath);
    }

    public List<Project> getProjects(Group group) throws GitLabApiException {
        return gitLabApi.getGroupApi().getProjects(group);
    }

    public List<Group> getSubGroups(Group group) throws GitLabApiException {
        return gitLabApi.getGroupApi().getSubGroups(group);
    }
}
