/*
 * Starts the Spring context, then runs a single group scan through the ScanGroup bean; that call
 * is the program's whole workload.
 */
package su.weltero.gitlab.scanner;

import org.gitlab4j.api.GitLabApiException;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication
public class Main {

    public static void main(String[] args) throws GitLabApiException {
        ConfigurableApplicationContext applicationContext = SpringApplication.run(Main.class, args);
        ScanGroup scanGroup = applicationContext.getBean(ScanGroup.class);
        // A GitLabApiException is not caught here, so it propagates out of main and ends the scan.
        scanGroup.scan();
    }
}
