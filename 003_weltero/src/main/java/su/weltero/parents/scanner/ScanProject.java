/*
 * Lists the projects of one group through the GitLab group API and passes each non-archived one to
 * ExaminationProject for the project checks. ExaminationGroup calls scan after that group's own
 * checks have run, and every call issues a fresh listing request.
 */
package su.weltero.parents.scanner;

import static java.lang.Boolean.TRUE;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.gitlab4j.api.GitLabApi;
import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.GroupApi;
import org.gitlab4j.api.models.Group;
import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class ScanProject {

    private final Logger logger;
    private final GitLabApi gitLabApi;
    private final ExaminationProject examinationProject;

    ScanProject(GitLabApi gitLabApi, ExaminationProject examinationProject, Logger logger) {
        this.gitLabApi = gitLabApi;
        this.examinationProject = examinationProject;
        this.logger = logger;
    }

    @Autowired
    public ScanProject(GitLabApi gitLabApi, ExaminationProject examinationProject) {
        this(gitLabApi, examinationProject, LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    void scan(Group group) throws GitLabApiException {
        GroupApi groupApi = gitLabApi.getGroupApi();
        // If this request fails, the GitLabApiException leaves scan and passes up through
        // ExaminationGroup to ScanGroup, ending the group loop.
        List<Project> projects = groupApi.getProjects(group.getId());

        logger.debug("Search project in group {}.", group.getWebUrl());

        for (Project project : projects) {
            // Comparing through TRUE.equals avoids unboxing the archived flag. A null flag counts
            // as not archived and is checked, while archived projects are skipped without any log
            // line.
            if (TRUE.equals(project.getArchived())) {
                continue;
            }

            logger.info("Find project {}.", project.getWebUrl());

            examinationProject.examination(project);
        }
    }
}
