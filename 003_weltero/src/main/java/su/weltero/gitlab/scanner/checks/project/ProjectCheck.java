/*
 * Contract for checks run against one Project, plus the property prefix their config classes
 * share.
 */
package su.weltero.gitlab.scanner.checks.project;

import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.models.Project;

public interface ProjectCheck {

    String PROJECT_PROPERTIES_PREFIX = "gitlab.scanner.project.";

    void checkProject(Project project) throws GitLabApiException;

}
