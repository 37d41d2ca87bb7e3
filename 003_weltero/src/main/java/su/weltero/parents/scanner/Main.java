/*
 * Starts the Spring context, takes the ScanGroup bean from it and runs one scan. A
 * GitLabApiException from that scan ends main with the exception.
 */
package su.weltero.parents.scanner;

import org.gitlab4j.api.GitLabApiException;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication
public class Main {
    public static void main(String[] args) throws GitLabApiException {
        ConfigurableApplicationContext applicationContext = SpringApplication.run(Main.class, args);
        ScanGroup scanGroup = applicationContext.getBean(ScanGroup.class);
        // By this point the context has wired every check bean into the examiners.
        scanGroup.scan();
    }
}
