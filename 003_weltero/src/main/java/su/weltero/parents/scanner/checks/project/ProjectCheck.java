/*
 * One rule applied to a project; implementations report findings by logging and return nothing.
 */
package su.weltero.parents.scanner.checks.project;

import org.gitlab4j.api.models.Project;

public interface ProjectCheck {
    void checkProject(Project project);
}
