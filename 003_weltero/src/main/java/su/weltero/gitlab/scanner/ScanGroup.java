/*
 * Lists groups using the configured root-group setting and drops those whose web URL matches the
 * exclusion regex. Each remaining group goes to ExaminationGroup, which also triggers the project
 * scan for it. Main calls scan once after the context starts.
 */
package su.weltero.gitlab.scanner;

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

  ScanGroup(ScanGroupConfig scanGroupConfig, ExaminationGroup examinationGroup, GitLabApi gitLabApi,
      Logger logger) {
    this.scanGroupConfig = scanGroupConfig;
    this.examinationGroup = examinationGroup;
    this.gitLabApi = gitLabApi;
    this.logger = logger;
  }

  @Autowired
  ScanGroup(ScanGroupConfig scanGroupConfig, ExaminationGroup examinationGroup, GitLabApi gitLabApi) {
    this(scanGroupConfig, examinationGroup, gitLabApi,
        LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
  }

  void scan() throws GitLabApiException {
    GroupApi groupApi = gitLabApi.getGroupApi();

    // The root-group setting defaults to an empty string and is passed to the API unchanged. The
    // full list is fetched before any group is examined.
    List<Group> groups = groupApi.getGroups(scanGroupConfig.getRootGroup());

    for (Group group : groups) {
      if (notExcludeGroup(group)) {
        logger.info("Find group {}.", group.getWebUrl());
        examinationGroup.examination(group);
      }
    }
  }

  private boolean notExcludeGroup(Group group) {
    return !group.getWebUrl().matches(scanGroupConfig.getExcludeRegexp());
  }
}
