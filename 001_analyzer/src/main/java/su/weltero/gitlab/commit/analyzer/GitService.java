package su.weltero.gitlab.commit.analyzer;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.Transport;
import org.eclipse.jgit.transport.TransportHttp;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.transport.http.HttpConnection;
import org.eclipse.jgit.transport.http.HttpConnectionFactory;
import org.eclipse.jgit.util.io.DisabledOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Класс для управления Git-репозиториями: клонирование, обновление и анализ коммитов.
 * Поддерживает аутентификацию через личный токен GitLab и игнорирование SSL-ошибок при необходимости.
 */
public class GitService {
    private static final Logger logger = LoggerFactory.getLogger(GitService.class);
    private TrustManager[] trustManagers;

    private final UsernamePasswordCredentialsProvider credentialsProvider; // Поле для аутентификации

    /**
     * Создает сервис для работы с Git-репозиториями.
     *
     * @param ignoreSslErrors       Флаг игнорирования SSL-ошибок
     * @param gitLabToken           Личный токен GitLab для аутентификации
     */
    public GitService(boolean ignoreSslErrors, String gitLabToken) {
        // The SSL override is set up before the credentials, so it is already in place for every
        // clone and pull made by this instance.
        if (ignoreSslErrors) {
            configureSslToIgnoreErrors();
        }
        // A null token yields a null provider, so clone and pull run without credentials.
        // Otherwise the token is sent as the password under the fixed user name "oauth2".
        this.credentialsProvider = gitLabToken != null
                ? new UsernamePasswordCredentialsProvider("oauth2", gitLabToken)
                : null;
    }

    /**
     * Возвращает настроенные TrustManager'ы (для тестирования)
     */
    TrustManager[] getTrustManagersForTest() {
        return trustManagers;
    }
    /**
     * Готовит TrustManager'ы для игнорирования SSL-ошибок в Git-соединениях этого сервиса.
     */
    private void configureSslToIgnoreErrors() {
        trustManagers = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) {
                    }
                }
        };
    }

    /**
     * Отключает проверку сертификата и имени хоста только для HTTPS-соединений переданного транспорта.
     */
    private void configureTransport(Transport transport) {
        // Changes nothing unless the service was built with ignoreSslErrors and the transport is
        // HTTP based, so other transports keep their own settings.
        if (trustManagers == null || !(transport instanceof TransportHttp http)) {
            return;
        }
        // The current factory is captured before it is replaced, so the wrapper delegates to it
        // and not to itself.
        HttpConnectionFactory factory = http.getHttpConnectionFactory();
        http.setHttpConnectionFactory(new HttpConnectionFactory() {
            @Override
            public HttpConnection create(URL url) throws IOException {
                return ignoreSslErrors(factory.create(url));
            }

            @Override
            public HttpConnection create(URL url, Proxy proxy) throws IOException {
                return ignoreSslErrors(factory.create(url, proxy));
            }
        });
    }

    private HttpConnection ignoreSslErrors(HttpConnection connection) throws IOException {
        // Plain http connections are returned untouched; only https connections get the TLS
        // configuration.
        if ("https".equalsIgnoreCase(connection.getURL().getProtocol())) {
            try {
                connection.configure(null, trustManagers, new SecureRandom());
                connection.setHostnameVerifier((hostname, session) -> true);
            } catch (Exception e) {
                throw new IOException("Ошибка настройки игнорирования SSL ошибок", e);
            }
        }
        return connection;
    }

    /**
     * Клонирует репозиторий в указанную директорию.
     *
     * @param repoUrl   URL репозитория
     * @param targetDir Целевая директория для клонирования
     * @throws GitAPIException Если произошла ошибка при работе с Git
     * @throws IOException Если не удалось создать директорию
     */
    public void cloneRepository(String repoUrl, File targetDir) throws GitAPIException, IOException {
        // An existing directory is reused as is; only a missing one is created. A failed mkdirs
        // stops the clone before any network call.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException("Не удалось создать директорию: " + targetDir.getAbsolutePath());
        }
        // The Git handle returned by call() is closed at once because only the files on disk are
        // needed.
        Git.cloneRepository()
                .setURI(repoUrl)
                .setDirectory(targetDir)
                .setCredentialsProvider(credentialsProvider)
                .setTransportConfigCallback(this::configureTransport)
                .call()
                .close();
        logger.info("Клонирован репозиторий {} в {}", repoUrl, targetDir.getAbsolutePath());
    }

    /**
     * Обновляет локальный репозиторий (выполняет git pull).
     *
     * @param repoDir Директория с репозиторием
     * @throws GitAPIException Если произошла ошибка при работе с Git
     * @throws IOException Если репозиторий не найден
     */
    public void updateRepository(File repoDir) throws GitAPIException, IOException {
        FileRepositoryBuilder builder = new FileRepositoryBuilder();
        try (Repository repository = builder.setGitDir(new File(repoDir, ".git"))
                .readEnvironment()
                .findGitDir()
                .build();
             Git git = new Git(repository)) {

            git.pull()
                    .setCredentialsProvider(credentialsProvider)
                    .setTransportConfigCallback(this::configureTransport)
                    .call();
            logger.info("Репозиторий в {} обновлен", repoDir.getAbsolutePath());
        }
    }

    /**
     * Получает все коммиты из репозитория с подсчетом статистики.
     *
     * @param repoDir Директория с репозиторием
     * @return Map с коммитами и их статистикой (ключ: ID коммита)
     * @throws GitAPIException Если произошла ошибка при работе с Git
     * @throws IOException Если репозиторий не найден
     */
    public Map<String, CommitInfo> getAllCommits(File repoDir) throws GitAPIException, IOException {
        // Keys are full commit hashes, so a commit reached from several refs is stored only once.
        Map<String, CommitInfo> commits = new HashMap<>();
        FileRepositoryBuilder builder = new FileRepositoryBuilder();

        try (Repository repository = builder.setGitDir(new File(repoDir, ".git"))
                .readEnvironment()
                .findGitDir()
                .build()) {

            // Проверяем, есть ли вообще коммиты в репозитории
            Ref head = repository.exactRef("HEAD");
            // In a repository without commits, HEAD is missing or has no object id. Such a
            // repository yields an empty map and is not passed to git log.
            if (head == null || head.getObjectId() == null) {
                logger.info("Репозиторий {} пуст - нет коммитов", repoDir.getAbsolutePath());
                return commits;
            }

            // Получаем все коммиты из репозитория
            try (Git git = new Git(repository)) {
                // all() walks every ref, not only HEAD, so commits on other branches are counted
                // too. Stats are computed per commit, so the cost is one diff per commit.
                for (RevCommit commit : git.log().all().call()) {
                    CommitStats stats = calculateCommitStats(repository, commit);
                    PersonIdent author = commit.getAuthorIdent();
                    PersonIdent committer = commit.getCommitterIdent();

                    // Создаем объект с полной информацией о коммите
                    commits.put(commit.getName(), new CommitInfo(
                            commit.getName(),                          // ID коммита
                            commit.getShortMessage(),                 // Короткое сообщение
                            commit.getFullMessage(),                 // Полное сообщение
                            author != null ? author.getName() : null, // Имя автора
                            author != null ? author.getEmailAddress() : null, // Email автора
                            author != null ? author.getWhenAsInstant() : null, // Дата автора
                            committer != null ? committer.getName() : null,    // Имя коммитера
                            committer != null ? committer.getEmailAddress() : null, // Email коммитера
                            committer != null ? committer.getWhenAsInstant() : null, // Дата коммитера
                            commit.getParentCount(),                  // Количество родителей
                            stats                                     // Статистика изменений
                    ));
                }
            }
        }
        return commits;
    }

    /**
     * Вычисляет статистику изменений для указанного коммита.
     *
     * @param repository Репозиторий Git
     * @param commit     Коммит для анализа
     * @return Статистика изменений коммита
     * @throws IOException Если произошла ошибка при чтении данных
     */
    private CommitStats calculateCommitStats(Repository repository, RevCommit commit) throws IOException {
        // Для первого коммита (без родителей) возвращаем нулевую статистику
        if (commit.getParentCount() == 0) {
            return new CommitStats(
                    new CommitStats.FileChanges(0, 0, 0, 0),
                    new CommitStats.LineChanges(0, 0, 0),
                    new CommitStats.CharChanges(0, 0, 0),
                    new CommitStats.NonWhitespaceChanges(0, 0, 0),
                    0
            );
        }

        // Инициализация счетчиков статистики
        int filesAdded = 0, filesModified = 0, filesDeleted = 0;
        int linesAdded = 0, linesDeleted = 0;
        int charsAdded = 0, charsDeleted = 0;
        int nonWhitespaceAdded = 0, nonWhitespaceDeleted = 0;
        int parsingErrors = 0;

        // Only edit lists are needed, so the formatter writes its patch output nowhere.
        try (DiffFormatter df = new DiffFormatter(DisabledOutputStream.INSTANCE)) {
            df.setRepository(repository);
            df.setDiffComparator(RawTextComparator.DEFAULT);
            // With rename detection a moved file counts as one modification instead of one
            // addition plus one deletion.
            df.setDetectRenames(true);

            // Анализируем изменения между коммитом и его первым родителем
            for (DiffEntry entry : df.scan(commit.getParent(0), commit)) {
                switch (entry.getChangeType()) {
                    case ADD, COPY -> filesAdded++;
                    case MODIFY, RENAME -> filesModified++;
                    case DELETE -> filesDeleted++;
                }

                // The edit list gives line ranges. Old and new texts are loaded separately because
                // character counts need the content.
                EditList edits = df.toFileHeader(entry).toEditList();
                // Для подмодуля (gitlink) id указывает на коммит другого репозитория: содержимого нет
                RawText oldText = entry.getOldMode() == FileMode.GITLINK ? null
                        : loadRawText(repository, entry.getOldId().toObjectId());
                RawText newText = entry.getNewMode() == FileMode.GITLINK ? null
                        : loadRawText(repository, entry.getNewId().toObjectId());

                for (Edit edit : edits) {
                    try {
                        // Подсчет статистики изменений
                        linesAdded += edit.getEndB() - edit.getBeginB();
                        linesDeleted += edit.getEndA() - edit.getBeginA();

                        if (oldText != null) {
                            String deletedContent = getContent(oldText, edit.getBeginA(), edit.getEndA());
                            charsDeleted += deletedContent.length();
                            // Whitespace is stripped before counting, so "a b" counts as 3
                            // characters and 2 non-whitespace ones.
                            nonWhitespaceDeleted += deletedContent.replaceAll("\\s", "").length();
                        }

                        if (newText != null) {
                            String addedContent = getContent(newText, edit.getBeginB(), edit.getEndB());
                            charsAdded += addedContent.length();
                            nonWhitespaceAdded += addedContent.replaceAll("\\s", "").length();
                        }
                    } catch (Exception e) {
                        // A failing edit is counted and logged, and the rest of the commit is
                        // still processed, so the stats may be partial when parsingErrors > 0.
                        parsingErrors++;
                        logger.error("Ошибка обработки изменений в коммите {}", commit.getName(), e);
                    }
                }
            }
        }

        return new CommitStats(
                new CommitStats.FileChanges(
                        filesAdded + filesModified + filesDeleted,
                        filesAdded,
                        filesModified,
                        filesDeleted
                ),
                new CommitStats.LineChanges(
                        linesAdded + linesDeleted,
                        linesAdded,
                        linesDeleted
                ),
                new CommitStats.CharChanges(
                        charsAdded + charsDeleted,
                        charsAdded,
                        charsDeleted
                ),
                new CommitStats.NonWhitespaceChanges(
                        nonWhitespaceAdded + nonWhitespaceDeleted,
                        nonWhitespaceAdded,
                        nonWhitespaceDeleted
                ),
                parsingErrors
        );
    }

    /**
     * Загружает содержимое файла из Git-репозитория по ObjectId.
     *
     * @param repository Репозиторий Git
     * @param objectId ID объекта (файла)
     * @return RawText с содержимым файла или null, если это пустой объект
     * @throws IOException Если произошла ошибка при чтении данных
     */
    private RawText loadRawText(Repository repository, ObjectId objectId) throws IOException {
        // DiffEntry uses the zero id for the side that does not exist, so there is no blob to
        // read.
        if (ObjectId.zeroId().equals(objectId)) {
            return null; // Файл отсутствует (новый файл или удален)
        }
        // A new reader is opened and closed for every blob.
        try (ObjectReader reader = repository.newObjectReader()) {
            byte[] bytes = reader.open(objectId).getBytes();
            return new RawText(bytes);
        }
    }

    /**
     * Получает содержимое диапазона строк из RawText.
     *
     * @param text Исходный текст
     * @param begin Начальная строка (включительно)
     * @param end Конечная строка (исключительно)
     * @return Содержимое указанных строк
     */
    private String getContent(RawText text, int begin, int end) {
        // An empty range or a missing text gives an empty string, so it adds zero to the counts.
        if (text == null || begin >= end) {
            return "";
        }
        StringBuilder content = new StringBuilder();
        // Lines are joined without a separator between them.
        for (int i = begin; i < end; i++) {
            content.append(text.getString(i));
        }
        return content.toString();
    }
}
