/*
 * Logs a warning when a group has no avatar URL, provided the global avatar switch in
 * GroupNullAvatarUrlConfig is on.
 */
package su.weltero.gitlab.scanner.checks.group;

import java.lang.invoke.MethodHandles;

import org.gitlab4j.api.models.Group;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class GroupNullAvatarUrl implements GroupCheck {

  private final Logger logger;
  private final GroupNullAvatarUrlConfig config;

  @Autowired
  GroupNullAvatarUrl(GroupNullAvatarUrlConfig config) {
    this(config, LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
  }

  public GroupNullAvatarUrl(GroupNullAvatarUrlConfig config, Logger logger) {
    this.config = config;
    this.logger = logger;
  }

  @Override
  public void checkGroup(final Group group) {

    // Only a null URL triggers the warning; an empty string passes. Unlike the description check,
    // there is no per-group override here.
    if (config.isOn()
        && group.getAvatarUrl() == null) {
      logger.warn("Group {} has no avatar!", group.getWebUrl());
    }
  }
}
