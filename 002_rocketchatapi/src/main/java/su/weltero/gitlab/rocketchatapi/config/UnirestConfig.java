package su.weltero.gitlab.rocketchatapi.config;

import kong.unirest.core.Config;
import kong.unirest.core.Unirest;

public class UnirestConfig {
    private UnirestConfig() {}

    /**
     * Static state shared by every client in the process.
     */
    private static boolean isConfigured = false;

    /**
     * Конфигурация Unirest. При повторном вызове сначала завершает работу Unirest
     * @param isVerifySsl если false, то пропустит ошибку с сертификатом
     * @return конфиг.
     */
    public static Config configure(boolean isVerifySsl) {
        // Only calls after the first one shut Unirest down, and the shutdown comes before the new
        // SSL setting is applied.
        if (isConfigured) {
            Unirest.shutDown();
        }
        isConfigured = true;
        return Unirest.config()
                .verifySsl(isVerifySsl);
    }
}
