/*
 * Exposes the global switch for the avatar check, read from gitlab.scanner.group.avatar.on and
 * defaulting to true when the property is absent.
 */
package su.weltero.gitlab.scanner.checks.group;

import static su.weltero.gitlab.scanner.Constants.ON_NAME;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
class GroupNullAvatarUrlConfig {

  private static final String PREFIX = GroupCheck.GROUP_PROPERTIES_PREFIX + "avatar.";

  @Value("${" + PREFIX + ON_NAME + ":true}")
  private boolean on;

  boolean isOn(){
    return this.on;
  }

}
