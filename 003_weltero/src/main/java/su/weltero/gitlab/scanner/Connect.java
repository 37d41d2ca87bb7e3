/*
 * Builds the GitLabApi client bean from ConnectConfig values and logs the target host. Proxy
 * settings are added only when a proxy is configured. ScanGroup and ScanProject receive this
 * client by injection and make their GitLab calls through it.
 */
package su.weltero.gitlab.scanner;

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
        // The proxy property defaults to an empty string, so with no proxy configured the map
        // stays empty and no proxy settings reach the client.
        if (!connectConfig.getProxy().isEmpty()) {
            config.putAll(ProxyClientConfig.createProxyClientConfig(connectConfig.getProxy()));
        }
        GitLabApi gitLabApi = new GitLabApi(connectConfig.getHostUrl(), connectConfig.getPersonalAccessToken(),
                config);
        // Certificate errors are ignored only when the property is set to true; it defaults to
        // false.
        gitLabApi.setIgnoreCertificateErrors(connectConfig.isIgnoreCertificateErrors());
        logger.info("Try connect to {}!", connectConfig.getHostUrl());
        return gitLabApi;
    }
}
