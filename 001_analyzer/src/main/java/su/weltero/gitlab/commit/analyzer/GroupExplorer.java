package su.weltero.gitlab.commit.analyzer;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.gitlab4j.api.GitLabApiException;
import org.gitlab4j.api.models.Group;
import org.gitlab4j.api.models.Project;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Класс для исследования GitLab группы.
 * Отвечает за рекурсивное исследование группы и сбор информации о проектах и коммитах.
 */
public class GroupExplorer {
    private final GitLabService gitLabService;
    private final GitService gitService;
    private final String localReposPath;
    private final Logger logger;
    private final CommitWriter commitWriter;
    private final CommitStorage commitStorage;

    public GroupExplorer(GitLabService gitLabService, String localReposPath,
                         String outputFormat, StorageConfig storageConfig,
                         boolean ignoreSslErrors, String gitLabToken) {
        // Builds the real dependencies from configuration; tests use the package-private
        // constructor to pass their own.
        this(gitLabService, new GitService(ignoreSslErrors, gitLabToken),
                localReposPath, LoggerFactory.getLogger(GroupExplorer.class),
                CommitWriterFactory.create(outputFormat),
                CommitStorageFactory.create(storageConfig.type(), storageConfig.dbUrl()));
    }

    /**
     * Конструктор с возможностью внедрения зависимостей для тестирования.
     */
    GroupExplorer(GitLabService gitLabService,
                  GitService gitService,
                  String localReposPath,
                  Logger logger,
                  CommitWriter commitWriter,
                  CommitStorage commitStorage) {
        this.gitLabService = gitLabService;
        this.gitService = gitService;
        this.localReposPath = localReposPath;
        this.logger = logger;
        this.commitWriter = commitWriter;
        this.commitStorage = commitStorage;
    }


    /**
     * Рекурсивно исследует GitLab группу и ее подгруппы.
     *
     * @param groupPath Путь к группе (например, "group/subgroup")
     * @throws GitLabApiException Если произошла ошибка при работе с GitLab API
     */
    public void exploreGroup(String groupPath) throws GitLabApiException {
        Group group = gitLabService.getGroup(groupPath);
        logger.info("Группа: {} ({})", group.getName(), group.getFullPath());

        List<Project> projects = gitLabService.getProjects(group);
        logger.info("Проекты:");
        for (Project project : projects) {
            logger.info("{} ({})", project.getName(), project.getWebUrl());

            // getArchived() is a Boolean, so null is treated as not archived. A copy cloned
            // earlier is left on disk.
            if (project.getArchived() != null && project.getArchived()) {
                // Пропускаем архивные репозитории
                continue;
            }
            // Clone and update failures are only logged, so commits are then read from whatever
            // local copy exists. A missing copy gives an empty map.
            cloneOrUpdateProject(project);
            Map<String, CommitInfo> projectCommits = getCommitsFromProject(project);
            String repositoryPath = project.getPathWithNamespace();
            saveProjectCommits(projectCommits, repositoryPath);
        }

        // Рекурсивно исследуем подгруппы
        List<Group> subgroups = gitLabService.getSubGroups(group);
        logger.info("Подгруппы:");
        for (Group subgroup : subgroups) {
            exploreGroup(subgroup.getFullPath());
        }
        // Runs at the end of every call, including each recursive one, so the output file is
        // rewritten once per subgroup. The write from the top-level group holds everything stored
        // so far, also from earlier group paths.
        writeCommitsToFile(commitStorage.loadAll());
    }

    /**
     * Сохраняет коммиты проекта в хранилище
     *
     * @param commits Коммиты для сохранения
     * @param repositoryPath Путь к репозиторию
     */
    private void saveProjectCommits(Map<String, CommitInfo> commits, String repositoryPath) {
        commits.values().forEach(commit -> {
            // A commit already stored, for example from a fork, keeps the repository path under
            // which it was first saved.
            if (!commitStorage.contains(commit.id())) {
                commitStorage.save(commit, repositoryPath);
            }
        });
    }

    /**
     * Клонирует или обновляет проект локально.
     *
     * @param project Проект GitLab
     */
    void cloneOrUpdateProject(Project project) {
        try {
            String repoPath = project.getPathWithNamespace();
            File localRepoDir = new File(localReposPath, repoPath);
            // Only existence is checked; a directory that is not a repository fails in the update
            // and is logged.
            if (localRepoDir.exists()) {
                gitService.updateRepository(localRepoDir);
                logger.info("Обновлен репозиторий {} в {}", project.getName(), localRepoDir.getAbsolutePath());
            } else {
                gitService.cloneRepository(project.getHttpUrlToRepo(), localRepoDir);
                logger.info("Клонирован репозиторий {} в {}", project.getName(), localRepoDir.getAbsolutePath());
            }
        } catch (Exception e) {
            // Only the message is logged, without the stack trace, and the loop goes on with the
            // next project.
            logger.error("Ошибка при работе с проектом {}: {}", project.getName(), e.getMessage());
        }
    }

    /**
     * Получает коммиты из локального репозитория проекта.
     *
     * @param project Проект GitLab
     * @return Мапа коммитов (ключ: ID коммита, значение: информация о коммите)
     */
    Map<String, CommitInfo> getCommitsFromProject(Project project) {
        try {
            String repoPath = project.getPathWithNamespace();
            File localRepoDir = new File(localReposPath, repoPath);
            return gitService.getAllCommits(localRepoDir);
        } catch (Exception e) {
            logger.error("Ошибка при получении коммитов из проекта {}: {}",
                    project.getName(), e.getMessage());
            // Returns an empty immutable map, so saving does nothing for this project.
            return Map.of();
        }
    }

    /**
     * Записывает коммиты в файл с использованием сконфигурированного CommitWriter.
     *
     * @param commits Мапа с коммитами для записи
     */
    void writeCommitsToFile(Map<String, CommitInfo> commits) {
        try {
            // The output file goes into the root of the local repositories directory.
            File outputDir = new File(localReposPath);
            File outputFile = commitWriter.writeCommits(commits, outputDir);
            logger.info("Все коммиты записаны в файл: {}", outputFile.getAbsolutePath());
        } catch (CommitWriteException e) {
            logger.error("Ошибка при записи коммитов в файл: {}", e.getMessage());
        }
    }
}
