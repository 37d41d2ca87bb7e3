/*
 * Decides per group whether the empty-description check runs. A per-path property can override the
 * global switch.
 */
package su.weltero.gitlab.scanner.checks.group;

import static su.weltero.gitlab.scanner.Constants.ON_NAME;

import org.gitlab4j.api.models.Group;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
class GroupEmptyDescriptionConfig {

  private static final String DESCRIPTION = "description.";
  private static final String PREFIX = GroupCheck.GROUP_PROPERTIES_PREFIX + DESCRIPTION;
  private final Environment env;

  /**
   * Resolves to gitlab.scanner.group.description.on and defaults to true when the property is
   * absent.
   */
  @Value("${" + PREFIX + ON_NAME + ":true}")
  private boolean on;

  @Autowired
  GroupEmptyDescriptionConfig(Environment env) {
    this.env = env;
  }

  boolean isOn(final Group group) {
  // Slashes in the full path become dots to form the key. For group a/b, the key is
  // gitlab.scanner.group.tuning.a.b.description.on.
  final String groupFullPathAsPropertiesPart = group.getFullPath().replace("/", ".");
  final String key = GroupCheck.GROUP_PROPERTIES_PREFIX + "tuning." + groupFullPathAsPropertiesPart + "." + DESCRIPTION + ON_NAME;
  // An override that is present decides on its own, even when it is false. Only when it is absent
  // does the global switch apply.
  if (env.containsProperty(key)) {
      return Boolean.TRUE.equals(env.getProperty(key, Boolean.class));
  }
    return this.on;
  }
}
