/*
 * Holds the GitLab connection settings that Spring injects from gitlab.scanner properties, and
 * Connect reads them through the getters.
 */
package su.weltero.parents.scanner;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
class ConnectConfig {
    /**
     * Each string property defaults to an empty string rather than null when unset, so Connect can
     * call isEmpty on the proxy without a null check.
     */
    @Value("${gitlab.scanner.host.url:}")
    private String hostUrl;
    @Value("${gitlab.scanner.personal.access.token:}")
    private String personalAccessToken;
    /**
     * Certificate errors are reported unless this property is set to true.
     */
    @Value("${gitlab.scanner.ignore.certificate.errors:false}")
    private boolean ignoreCertificateErrors;
    @Value("${gitlab.scanner.proxy:}")
    private String proxy;

    public String getHostUrl() {
        return hostUrl;
    }

    public String getPersonalAccessToken() {
        return personalAccessToken;
    }

    public boolean isIgnoreCertificateErrors() {
        return ignoreCertificateErrors;
    }

    public String getProxy() {
        return proxy;
    }
}
