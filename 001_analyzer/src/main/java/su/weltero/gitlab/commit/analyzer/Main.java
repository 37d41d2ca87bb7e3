/*
 * Reads config.yml, opens one GitLab API client for the whole run, and explores each configured
 * group path in turn through a single GroupExplorer; any exception ends the run and is only
 * logged.
 */
package su.weltero.gitlab.commit.analyzer;

import org.gitlab4j.api.GitLabApi;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Точка входа в приложение. Отвечает за инициализацию всех компонентов
 * и запуск процесса исследования GitLab репозиториев.
 */
public class Main {
    private static final Logger logger = LoggerFactory.getLogger(Main.class);

    public static void main(String[] args) {
        try {
            Config config = ConfigLoader.loadConfig("config.yml");

            try (GitLabApi gitLabApi = new GitLabApi(config.serverUrl(), config.token())) {
                gitLabApi.setIgnoreCertificateErrors(config.ignoreSslErrors());

                GitLabService gitLabService = new GitLabService(gitLabApi);
                // The token is also passed here for Git HTTP authentication, so clone and pull use
                // the same credentials as the API calls.
                GroupExplorer groupExplorer = new GroupExplorer(
                        gitLabService,
                        config.localReposPath(),
                        config.outputFormat(),
                        config.storage(),
                        config.ignoreSslErrors(),
                        config.token()
                );

                // An exception from one group skips all later groups.
                for (String groupPath : config.groupPaths()) {
                    groupExplorer.exploreGroup(groupPath);
                }
            }

        } catch (Exception e) {
            logger.error("Ошибка: ", e);
        }
    }
}
