/*
 * Fetches the projects of one group through the group API and sends each non-archived one to
 * ExaminationProject. ExaminationGroup calls this after its group checks, so projects are examined
 * group by group, in the order ScanGroup sees the groups.
 */
package su.weltero.gitlab.scanner;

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

    void scan(final Group group) throws GitLabApiException {
        GroupApi groupApi = gitLabApi.getGroupApi();

        List<Project> projects = groupApi.getProjects(group.getId());

        logger.debug("Search project in group {}.", group.getWebUrl());
        // The whole list is loaded before this loop. An exception from one project's examination
        // stops the rest of the group and the rest of the run.
        for (Project project : projects) {
            // getArchived returns a Boolean that may be null. Comparing against Boolean.TRUE
            // treats null as not archived, instead of throwing on unboxing.
            if (Boolean.TRUE.equals(project.getArchived())) {
                continue;
            }
            logger.info("Find project {}.", project.getWebUrl());
            examinationProject.examination(project);
        }
    }
}
