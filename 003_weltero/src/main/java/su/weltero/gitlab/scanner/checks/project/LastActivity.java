/*
 * Flags a project whose last activity lies three or more months before a reference date fixed at
 * construction: under a year logs a warning, a year or more logs an error.
 */
package su.weltero.gitlab.scanner.checks.project;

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
class LastActivity
    implements ProjectCheck {

    private final Logger logger;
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

        // The timestamp becomes a date in the JVM's default zone, so the day boundary depends on
        // where the scanner runs.
        Period period = project.getLastActivityAt().toInstant()
            .atZone(ZoneId.systemDefault())
            .toLocalDate().until(now);

        int months = period.getMonths();
        int years = period.getYears();

        // Months are what remains after whole years, so a gap of 5 months warns, while 1 year 0
        // months goes to the error below instead.
        if (years == 0 && months >= 3) {
            logger.warn("There has been no activity in the project {} for 3 months.", project.getWebUrl());
        }

        if (years >= 1) {
            logger.error("There has been no activity in the project {} for year.", project.getWebUrl());
        }
    }

}
