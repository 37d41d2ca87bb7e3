/*
 * Builds the one GitLab client bean that the scanner's components share, from the host, token,
 * proxy and certificate settings that ConnectConfig reads. Spring uses the no-logger constructor,
 * and the other one lets a caller pass its own logger.
 */
package su.weltero.parents.scanner;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;

import org.gitlab4j.api.GitLabApi;
import org.gitlab4j.api.ProxyClientConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
class Connect {

    private final Logger logger;
    private final ConnectConfig connectConfig;

    Connect(ConnectConfig connectConfig, Logger logger) {
        this.connectConfig = connectConfig;
        this.logger = logger;
    }

    @Autowired
    Connect(ConnectConfig connectConfig) {
        this(connectConfig, LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()));
    }

    @Bean
    GitLabApi gitLabApi() {
        Map<String, Object> config = new HashMap<>();

        // The proxy property defaults to an empty string, so proxy options go into the client
        // config map only when a value is set; otherwise the map stays empty.
        if (!connectConfig.getProxy().isEmpty()) {
            config.putAll(ProxyClientConfig.createProxyClientConfig(connectConfig.getProxy()));
        }

        GitLabApi gitLabApi = new GitLabApi(connectConfig.getHostUrl(),
                connectConfig.getPersonalAccessToken(), config);
        // The flag defaults to false, so certificate errors are not ignored unless configured.
        gitLabApi.setIgnoreCertificateErrors(connectConfig.isIgnoreCertificateErrors());

        logger.info("Try connect to {}!", connectConfig.getHostUrl());

        return gitLabApi;
    }
}
