/*
 * Persists commit records and their statistics into a relational database reached through a JDBC
 * URL, and reads them back. The constructor creates four tables if they are absent. Each save call
 * writes one commit inside a single transaction: it upserts the commit row, records author and
 * committer with their earliest and latest commit times, registers the repository path and links
 * the commit to that path. Every public method opens and closes its own connection, so no
 * connection state is kept between calls. Database failures are logged rather than thrown.
 */
package su.weltero.gitlab.commit.analyzer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DatabaseCommitStorage implements CommitStorage {
    private static final Logger logger = LoggerFactory.getLogger(DatabaseCommitStorage.class);

    /**
     * Column order here fixes the positional order of the 23 values in INSERT_SQL and the
     * parameter indexes used in saveCommit. short_message is 255 wide, which is why saveCommit
     * truncates the subject line.
     */
    private static final String CREATE_TABLE_SQL = """
        CREATE TABLE IF NOT EXISTS commits (
            id VARCHAR(40) PRIMARY KEY,
            short_message VARCHAR(255),
            full_message TEXT,
            author_name VARCHAR(255),
            author_email VARCHAR(255),
            author_date TIMESTAMP,
            committer_name VARCHAR(255),
            committer_email VARCHAR(255),
            committer_date TIMESTAMP,
            parent_count INT,
            files_changed INT,
            files_added INT,
            files_modified INT,
            files_deleted INT,
            lines_changed INT,
            lines_added INT,
            lines_deleted INT,
            chars_changed INT,
            chars_added INT,
            chars_deleted INT,
            non_whitespace_changed INT,
            non_whitespace_added INT,
            non_whitespace_deleted INT
        )
        """;

    /**
     * A user is identified by the (name, email) pair; the unique constraint keeps one row per
     * pair, and the two timestamps hold the range of commit times seen for it.
     */
    private static final String CREATE_USERS_TABLE_SQL = """
            CREATE TABLE IF NOT EXISTS users (
                id INT AUTO_INCREMENT PRIMARY KEY,
                name VARCHAR(255) NOT NULL,
                email VARCHAR(255) NOT NULL,
                first_commit_date TIMESTAMP,
                last_commit_date TIMESTAMP,
                CONSTRAINT unique_user UNIQUE (name, email)
            )
            """;

    /**
     * Each distinct repository path gets one generated integer id, which commit_repositories
     * references.
     */
    private static final String CREATE_REPOSITORIES_TABLE_SQL = """
            CREATE TABLE IF NOT EXISTS repositories (
                id INT AUTO_INCREMENT PRIMARY KEY,
                path VARCHAR(1024) NOT NULL UNIQUE
            )
            """;

    /**
     * Join table that lets one commit belong to several repositories. The composite key forbids
     * duplicate links, and cascading deletes remove links when either side is removed. The
     * trailing backslashes join the text block into a single line.
     */
    private static final String CREATE_COMMIT_REPOS_TABLE_SQL = """
                CREATE TABLE IF NOT EXISTS commit_repositories (\
                    commit_id VARCHAR(40) NOT NULL,\
                    repository_id INT NOT NULL,\
                    PRIMARY KEY (commit_id, repository_id),\
                    FOREIGN KEY (commit_id) \
                        REFERENCES commits(id) ON DELETE CASCADE,\
                    FOREIGN KEY (repository_id) \
                        REFERENCES repositories(id) ON DELETE CASCADE)\
                """;

    /**
     * H2-style upsert keyed on id: a commit already stored is overwritten with the new values
     * instead of failing on the primary key, so saving the same commit again is harmless. Values
     * are positional and follow the column order of CREATE_TABLE_SQL.
     */
    private static final String INSERT_SQL = """
        MERGE INTO commits KEY(id) VALUES (
            ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
            ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
            ?, ?, ?
        )
        """;

    /**
     * Columns are listed explicitly so loadAll can read them by name; the table has no column for
     * parsing errors.
     */
    private static final String SELECT_ALL_SQL = """
        SELECT
            id, short_message, full_message, author_name, author_email,
            author_date, committer_name, committer_email, committer_date,
            parent_count, files_changed, files_added, files_modified, files_deleted,
            lines_changed, lines_added, lines_deleted, chars_changed, chars_added,
            chars_deleted, non_whitespace_changed, non_whitespace_added, non_whitespace_deleted
        FROM commits
        """;

    /**
     * Every operation opens a fresh connection from this URL through DriverManager.
     */
    private final String dbUrl;

    /**
     * Tables are created immediately, so the object is ready for save and loadAll once built. A
     * failure during creation is only logged, and construction still succeeds.
     */
    DatabaseCommitStorage(String dbUrl) {
        this.dbUrl = dbUrl;
        initializeDatabase();
    }

    /**
     * The commits and repositories tables are created before commit_repositories, whose foreign
     * keys reference them.
     */
    private void initializeDatabase() {
        try (Connection conn = DriverManager.getConnection(dbUrl);
             PreparedStatement stmt = conn.prepareStatement(CREATE_TABLE_SQL);

             PreparedStatement usersStmt = conn.prepareStatement(CREATE_USERS_TABLE_SQL);
             PreparedStatement reposStmt = conn.prepareStatement(CREATE_REPOSITORIES_TABLE_SQL);
             PreparedStatement commitReposStmt = conn.prepareStatement(CREATE_COMMIT_REPOS_TABLE_SQL)) {

            stmt.execute();
            usersStmt.execute();
            reposStmt.execute();
            commitReposStmt.execute();
        } catch (SQLException e) {
            logger.error("Ошибка инициализации базы данных", e);
        }
    }

    /**
     * Opens one connection per commit and delegates the transactional work. Any SQLException,
     * including one rethrown after rollback, is logged with the commit id and not propagated, so
     * the caller sees no exception.
     */
    @Override
    public void save(CommitInfo commit, String repositoryPath) {
        try (Connection conn = DriverManager.getConnection(dbUrl)) {
            processCommitTransaction(conn, commit, repositoryPath);
        } catch (SQLException e) {
            logger.error("Ошибка сохранения коммита {}", commit.id(), e);
        }
    }

    /**
     * Auto-commit is turned off so that the commit row, both user rows, the repository and the
     * link become visible together or not at all. Non-SQL exceptions, for example a
     * NullPointerException from a null stats value in saveCommit, are also rolled back and then
     * wrapped, so the caller only has to handle SQLException.
     */
    private void processCommitTransaction(Connection conn, CommitInfo commit,
                                          String repositoryPath) throws SQLException {
        conn.setAutoCommit(false);
        try {
            saveCommit(conn, commit);
            saveUser(conn, commit.authorName(), commit.authorEmail(),
                    commit.authorDate());
            saveUser(conn, commit.committerName(), commit.committerEmail(),
                    commit.committerDate());
            // saveRepository must run before linkCommitToRepository, which looks the id up by path
            // and throws if no row exists.
            saveRepository(conn, repositoryPath);
            linkCommitToRepository(conn, commit.id(), repositoryPath);
            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            throw e;
        } catch (Exception e) {
            conn.rollback();
            throw new SQLException("Transaction failed", e);
        }
    }

    /**
     * Select-then-insert keeps one row per path; when the path is already stored nothing is
     * written.
     */
    private void saveRepository(Connection conn, String repositoryPath) throws SQLException {
        String selectSql = "SELECT id FROM repositories WHERE path = ?";

        try (PreparedStatement selectStmt = conn.prepareStatement(selectSql)) {
            selectStmt.setString(1, repositoryPath);
            ResultSet rs = selectStmt.executeQuery();

            if (!rs.next()) {
                String insertSql = "INSERT INTO repositories (path) VALUES (?)";
                try (PreparedStatement insertStmt =
                             conn.prepareStatement(insertSql)) {
                    insertStmt.setString(1, repositoryPath);
                    insertStmt.executeUpdate();
                }
            }
        }
    }

    /**
     * Resolves the repository's generated id from its path. It then inserts the (commit,
     * repository) pair only if that pair is not already present, so re-saving a commit for the
     * same repository does not violate the composite primary key.
     */
    private void linkCommitToRepository(Connection conn, String commitId,
                                        String repositoryPath) throws SQLException {
        String selectRepoIdSql = "SELECT id FROM repositories WHERE path = ?";
        int repoId;
        try (PreparedStatement selectStmt = conn.prepareStatement(selectRepoIdSql)) {
            selectStmt.setString(1, repositoryPath);
            ResultSet rs = selectStmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("Repository not found: " + repositoryPath);
            }
            repoId = rs.getInt("id");
        }

        String checkLinkSql =
                "SELECT 1 FROM commit_repositories WHERE commit_id = ? AND repository_id = ?";
        try (PreparedStatement checkStmt = conn.prepareStatement(checkLinkSql)) {
            checkStmt.setString(1, commitId);
            checkStmt.setInt(2, repoId);
            ResultSet rs = checkStmt.executeQuery();
            if (!rs.next()) {
                String insertLinkSql =
                        "INSERT INTO commit_repositories (commit_id, repository_id) VALUES (?, ?)";
                try (PreparedStatement insertStmt = conn.prepareStatement(insertLinkSql)) {
                    insertStmt.setString(1, commitId);
                    insertStmt.setInt(2, repoId);
                    insertStmt.executeUpdate();
                }
            }
        }
    }

    /**
     * Binds all 23 positional parameters of INSERT_SQL. The subject is cut to 255 characters to
     * fit short_message; for example, a 300-character subject keeps only characters 0 to 254. Null
     * dates are stored as SQL NULL. The full message is not trimmed because its column is TEXT.
     */
    private void saveCommit(Connection conn, CommitInfo commit) throws SQLException {
        CommitStats stats = commit.stats();
        String shortMessage = commit.shortMessage();
        if (shortMessage != null && shortMessage.length() > 255) {
            shortMessage = shortMessage.substring(0, 255);
        }

        try (PreparedStatement stmt = conn.prepareStatement(INSERT_SQL)) {
            stmt.setString(1, commit.id());
            stmt.setString(2, shortMessage);
            stmt.setString(3, commit.fullMessage());
            stmt.setString(4, commit.authorName());
            stmt.setString(5, commit.authorEmail());
            stmt.setTimestamp(6, commit.authorDate() != null ? Timestamp.from(commit.authorDate()) : null);
            stmt.setString(7, commit.committerName());
            stmt.setString(8, commit.committerEmail());
            stmt.setTimestamp(9, commit.committerDate() != null ? Timestamp.from(commit.committerDate()) : null);
            stmt.setInt(10, commit.parentCount());

            stmt.setInt(11, stats.files().changed());
            stmt.setInt(12, stats.files().added());
            stmt.setInt(13, stats.files().modified());
            stmt.setInt(14, stats.files().deleted());
            stmt.setInt(15, stats.lines().changed());
            stmt.setInt(16, stats.lines().added());
            stmt.setInt(17, stats.lines().deleted());
            stmt.setInt(18, stats.chars().changed());
            stmt.setInt(19, stats.chars().added());
            stmt.setInt(20, stats.chars().deleted());
            stmt.setInt(21, stats.nonWhitespace().changed());
            stmt.setInt(22, stats.nonWhitespace().added());
            stmt.setInt(23, stats.nonWhitespace().deleted());

            stmt.executeUpdate();
        }
    }

    /**
     * Skips the user entirely when the name, email or date is missing, because name and email are
     * NOT NULL columns and the date is needed for the range. Otherwise it updates the existing
     * (name, email) row or inserts a new one.
     */
    private void saveUser(Connection conn, String name, String email, Instant commitDate) throws SQLException {
        if (name == null || email == null || commitDate == null) return;

        String selectSql = "SELECT first_commit_date, last_commit_date FROM users WHERE name = ? AND email = ?";
        try (PreparedStatement selectStmt = conn.prepareStatement(selectSql)) {
            selectStmt.setString(1, name);
            selectStmt.setString(2, email);
            ResultSet rs = selectStmt.executeQuery();

            Timestamp commitTimestamp = Timestamp.from(commitDate);
            if (rs.next()) {
                updateExistingUser(conn, name, email, commitTimestamp, rs);
            } else {
                insertNewUser(conn, name, email, commitTimestamp);
            }
        }
    }

    /**
     * Widens the stored [first, last] range to include the new commit time and writes only when a
     * bound moved. Example with stored first T2 and last T4: a commit at T1 sets first to T1, one
     * at T5 sets last to T5, and one at T3 changes nothing and issues no UPDATE. A null bound is
     * always replaced.
     */
    private void updateExistingUser(Connection conn, String name, String email,
                                    Timestamp commitTimestamp, ResultSet rs) throws SQLException {
        Timestamp first = rs.getTimestamp("first_commit_date");
        Timestamp last = rs.getTimestamp("last_commit_date");

        boolean needsUpdate = false;
        if (first == null || commitTimestamp.before(first)) {
            first = commitTimestamp;
            needsUpdate = true;
        }
        if (last == null || commitTimestamp.after(last)) {
            last = commitTimestamp;
            needsUpdate = true;
        }

        if (needsUpdate) {
            String updateSql = "UPDATE users SET first_commit_date = ?, last_commit_date = ? " +
                    "WHERE name = ? AND email = ?";
            try (PreparedStatement updateStmt = conn.prepareStatement(updateSql)) {
                updateStmt.setTimestamp(1, first);
                updateStmt.setTimestamp(2, last);
                updateStmt.setString(3, name);
                updateStmt.setString(4, email);
                updateStmt.executeUpdate();
            }
        }
    }

    /**
     * A user's first recorded commit sets both ends of the range to the same timestamp.
     */
    private void insertNewUser(Connection conn, String name, String email,
                               Timestamp commitTimestamp) throws SQLException {
        String insertSql = "INSERT INTO users (name, email, first_commit_date, last_commit_date) " +
                "VALUES (?, ?, ?, ?)";
        try (PreparedStatement insertStmt = conn.prepareStatement(insertSql)) {
            insertStmt.setString(1, name);
            insertStmt.setString(2, email);
            insertStmt.setTimestamp(3, commitTimestamp);
            insertStmt.setTimestamp(4, commitTimestamp);
            insertStmt.executeUpdate();
        }
    }

    /**
     * Rebuilds every stored commit, keyed by id. Parsing errors are not stored, so each loaded
     * CommitStats gets 0 for them. On a database error, the map collected so far is returned,
     * which may be empty or partial.
     */
    @Override
    public Map<String, CommitInfo> loadAll() {
        Map<String, CommitInfo> commits = new HashMap<>();
        try (Connection conn = DriverManager.getConnection(dbUrl);
             PreparedStatement stmt = conn.prepareStatement(SELECT_ALL_SQL);
             ResultSet rs = stmt.executeQuery()) {

            while (rs.next()) {
                // Null timestamps in the row stay null in the rebuilt CommitInfo rather than
                // becoming epoch instants.
                CommitInfo commit = new CommitInfo(
                        rs.getString("id"),
                        rs.getString("short_message"),
                        rs.getString("full_message"),
                        rs.getString("author_name"),
                        rs.getString("author_email"),
                        rs.getTimestamp("author_date") != null ?
                                rs.getTimestamp("author_date").toInstant() : null,
                        rs.getString("committer_name"),
                        rs.getString("committer_email"),
                        rs.getTimestamp("committer_date") != null ?
                                rs.getTimestamp("committer_date").toInstant() : null,
                        rs.getInt("parent_count"),
                        new CommitStats(
                                new CommitStats.FileChanges(
                                        rs.getInt("files_changed"),
                                        rs.getInt("files_added"),
                                        rs.getInt("files_modified"),
                                        rs.getInt("files_deleted")
                                ),
                                new CommitStats.LineChanges(
                                        rs.getInt("lines_changed"),
                                        rs.getInt("lines_added"),
                                        rs.getInt("lines_deleted")
                                ),
                                new CommitStats.CharChanges(
                                        rs.getInt("chars_changed"),
                                        rs.getInt("chars_added"),
                                        rs.getInt("chars_deleted")
                                ),
                                new CommitStats.NonWhitespaceChanges(
                                        rs.getInt("non_whitespace_changed"),
                                        rs.getInt("non_whitespace_added"),
                                        rs.getInt("non_whitespace_deleted")
                                ),
                                0
                        ));
                commits.put(commit.id(), commit);
            }
        } catch (SQLException e) {
            logger.error("Ошибка загрузки коммитов из базы данных", e);
        }
        return commits;
    }

    /**
     * Returns true only when a row with this id exists. A database error is logged and reported as
     * false, so the commit then looks unsaved.
     */
    @Override
    public boolean contains(String commitId) {
        String sql = "SELECT 1 FROM commits WHERE id = ?";
        try (Connection conn = DriverManager.getConnection(dbUrl);
             PreparedStatement stmt = conn.prepareStatement(sql)) {

            stmt.setString(1, commitId);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            logger.error("Ошибка проверки наличия коммита {}", commitId, e);
            return false;
        }
    }
}
