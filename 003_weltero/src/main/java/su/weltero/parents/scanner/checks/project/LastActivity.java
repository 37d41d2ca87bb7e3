/*
 * Compares a project's last activity date with a fixed current date. A gap of three months up to a
 * year logs a warning, and a year or more logs an error.
 */
package su.weltero.parents.scanner.checks.project;

import java.lang.invoke.MethodHandles;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;

import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class LastActivity implements ProjectCheck {

    private final Logger logger;
    /**
     * Captured once when the bean is created, so all projects in a run are measured against the
     * same day.
     */
    private final LocalDate now;

    @Autowired
    LastActivity() {
        this(LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()), LocalDate.now());
    }

    LastActivity(Logger logger, LocalDate now) {
        this.logger = logger;
        this.now = now;
    }

    @Override
    public void checkProject(Project project) {
        // The activity timestamp becomes a date in the system time zone, and until splits the gap
        // to now into years, months and days.
        Period period = project.getLastActivityAt().toInstant()
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
                .until(now);

        int months = period.getMonths();
        int years = period.getYears();

        // Example: activity 3 months and 10 days ago gives 0 years 3 months, a warning; 14 months
        // ago gives 1 year 2 months, an error only; a future date gives negative fields and no
        // log.
        if (years == 0 && months >= 3) {
            logger.warn("There has been no activity in the project {} for 3 months.", project.getWebUrl());
        }

        if (years >= 1) {
            logger.error("There has been no activity in the project {} for year.", project.getWebUrl());
        }
    }
}
