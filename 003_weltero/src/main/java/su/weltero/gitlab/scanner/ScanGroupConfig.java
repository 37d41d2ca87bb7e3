/*
 * Supplies the root-group and exclusion-regex settings that ScanGroup uses to choose groups; both
 * default to empty strings.
 */
package su.weltero.gitlab.scanner;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
class ScanGroupConfig {

  @Value("${gitlab.scanner.root.group:}")
  private String rootGroup;

  @Value("${gitlab.scanner.groups.exclude.regexp:}")
  private String excludeRegexp;

  String getRootGroup() {
    return rootGroup;
  }

  String getExcludeRegexp() {
    return excludeRegexp;
  }
}
