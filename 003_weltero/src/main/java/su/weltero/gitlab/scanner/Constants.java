/*
 * Shared property-name fragments; ON_NAME ends each per-check switch key.
 */
package su.weltero.gitlab.scanner;

public class Constants {

  public static final String PROPERTIES_PREFIX = "gitlab.scanner.";

  public static final String ON_NAME = "on";

  private Constants() {
  }
}
