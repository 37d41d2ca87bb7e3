/*
 * Starts a scan: it asks the GitLab group API for the groups matching the configured root group
 * value. Each group goes to ExaminationGroup, which checks the group and then its projects. Main
 * calls scan once after the context starts.
 */
package su.weltero.parents.scanner;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.gitlab4j.api.GitLabApi;
import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.GroupApi;
import org.gitlab4j.api.models.Group;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class ScanGroup {

    private final Logger logger;
    private final ScanGroupConfig scanGroupConfig;
    private final ExaminationGroup examinationGroup;
    private final GitLabApi gitLabApi;

    ScanGroup(ScanGroupConfig scanGroupConfig, ExaminationGroup examinationGroup, GitLabApi gitLabApi, Logger logger) {
        this.scanGroupConfig = scanGroupConfig;
        this.examinationGroup = examinationGroup;
        this.gitLabApi = gitLabApi;
        this.logger = logger;
    }

    @Autowired
    ScanGroup(ScanGroupConfig scanGroupConfig, ExaminationGroup examinationGroup, GitLabApi gitLabApi) {
        this(scanGroupConfig, examinationGroup, gitLabApi, LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    void scan() throws GitLabApiException {
        GroupApi groupApi = gitLabApi.getGroupApi();
        // The root group value defaults to an empty string when the property is unset.
        List<Group> groups = groupApi.getGroups(scanGroupConfig.getRootGroup());

        // Groups are examined one at a time in the order returned. A GitLabApiException from any
        // group stops the loop, so the groups after it are not examined.
        for (Group group : groups) {
            logger.info("Find group {}.", group.getWebUrl());
            examinationGroup.examination(group);
        }
    }
}
