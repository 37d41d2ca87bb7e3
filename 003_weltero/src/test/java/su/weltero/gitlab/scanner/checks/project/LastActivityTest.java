/*
 * Checks the thresholds of LastActivity with a mocked logger and a fixed today passed to its
 * constructor. The last activity is set at local midnight of the chosen day in the system zone.
 */
package su.weltero.gitlab.scanner.checks.project;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.gitlab4j.api.models.Project;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;

class LastActivityTest {
    private static final LocalDate NOW = LocalDate.of(2026, 6, 30);

    private static Logger check(LocalDate lastActivity) {
        Logger logger = mock(Logger.class);
        Project project = new Project().withWebUrl("http://gitlab/p");
        project.setLastActivityAt(Date.from(lastActivity.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        new LastActivity(logger, NOW).checkProject(project);
        return logger;
    }

    @Test
    void underThreeMonthsNothing() {
        // One day short of three months gives no finding.
        Logger logger = check(NOW.minusMonths(3).plusDays(1));
        // any(Object.class) matches only the one-argument overloads, so these checks cover
        // warn(String, Object) and error(String, Object).
        verify(logger, never()).warn(anyString(), any(Object.class));
        verify(logger, never()).error(anyString(), any(Object.class));
    }

    @Test
    void threeMonthsWarning() {
        // Exactly three months already warns.
        Logger logger = check(NOW.minusMonths(3));
        verify(logger).warn("There has been no activity in the project {} for 3 months.", "http://gitlab/p");
        verify(logger, never()).error(anyString(), any(Object.class));
    }

    @Test
    void aYearTheErrorAlone() {
        // Sixteen months back is past a year: only the error is logged, and no warning is added on
        // top.
        Logger logger = check(NOW.minusYears(1).minusMonths(4));
        verify(logger).error("There has been no activity in the project {} for year.", "http://gitlab/p");
        verify(logger, never()).warn(anyString(), any(Object.class));
    }
}
