/*
 * Saves commits into an H2 in-memory database through DatabaseCommitStorage. It checks the
 * storage's own reads (contains, loadAll) and also the raw users, repositories and
 * commit_repositories tables, read over a separate JDBC connection.
 */
package su.weltero.gitlab.commit.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DatabaseCommitStorageTest {
    /**
     * JUnit builds a new instance for each test, so the nanoTime name gives every test its own
     * database. DB_CLOSE_DELAY=-1 keeps that database alive between connections, which lets rows()
     * see what the storage wrote.
     */
    private final String dbUrl = "jdbc:h2:mem:" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
    private final DatabaseCommitStorage storage = new DatabaseCommitStorage(dbUrl);

    /**
     * Author and committer share name, email and date. The stats come from CommitWriterTest.COMMIT
     * so the round trip can be compared.
     */
    private static CommitInfo commit(String id, String author, Instant date) {
        return new CommitInfo(id, "msg", "msg\n", author, author + "@example.com", date,
                author, author + "@example.com", date, 1, CommitWriterTest.COMMIT.stats());
    }

    /**
     * Reads the first two columns of every row as "a|b", so each query must select at least two
     * columns.
     */
    private List<String> rows(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection conn = DriverManager.getConnection(dbUrl);
             ResultSet rs = conn.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                rows.add(rs.getString(1) + "|" + rs.getString(2));
            }
        }
        return rows;
    }

    @Test
    void commitIsStoredOnceAndLoadedBack() throws SQLException {
        assertFalse(storage.contains("c1"));
        storage.save(commit("c1", "ann", Instant.parse("2020-03-01T00:00:00Z")), "team/app");
        // Saving the same id twice must neither fail nor duplicate anything: loadAll keeps one
        // commit, and there is one repository link.
        storage.save(commit("c1", "ann", Instant.parse("2020-03-01T00:00:00Z")), "team/app");

        assertTrue(storage.contains("c1"));
        CommitInfo loaded = storage.loadAll().get("c1");
        assertEquals(1, storage.loadAll().size());
        assertEquals(Instant.parse("2020-03-01T00:00:00Z"), loaded.authorDate());
        assertEquals(CommitWriterTest.COMMIT.stats(), loaded.stats());
        // The first repository row gets id 1.
        assertEquals(List.of("c1|1"), rows("SELECT commit_id, repository_id FROM commit_repositories"));
    }

    @Test
    void userDateRangeIsWidened() throws SQLException {
        // The dates arrive out of order: c2 is the earliest and c3 the latest. c4 falls between
        // them and must not move either bound, so the one user row spans c2's and c3's dates.
        storage.save(commit("c1", "ann", Instant.parse("2020-03-01T00:00:00Z")), "team/app");
        storage.save(commit("c2", "ann", Instant.parse("2020-01-01T00:00:00Z")), "team/app");
        storage.save(commit("c3", "ann", Instant.parse("2020-06-01T00:00:00Z")), "team/app");
        storage.save(commit("c4", "ann", Instant.parse("2020-04-01T00:00:00Z")), "team/app");

        List<String> users = rows("SELECT FORMATDATETIME(first_commit_date, 'yyyy-MM-dd'),"
                + " FORMATDATETIME(last_commit_date, 'yyyy-MM-dd') FROM users");
        assertEquals(List.of("2020-01-01|2020-06-01"), users);
    }

    @Test
    void commitsAreLinkedToTheirRepository() throws SQLException {
        storage.save(commit("c1", "ann", Instant.parse("2020-03-01T00:00:00Z")), "team/app");
        storage.save(commit("c2", "bob", Instant.parse("2020-03-02T00:00:00Z")), "team/lib");
        storage.save(commit("c3", "bob", Instant.parse("2020-03-03T00:00:00Z")), "team/app");

        // c1 and c3 share team/app, so only two repository rows exist, while each commit keeps its
        // own link.
        assertEquals(List.of("c1|team/app", "c2|team/lib", "c3|team/app"),
                rows("SELECT l.commit_id, r.path FROM commit_repositories l"
                        + " JOIN repositories r ON r.id = l.repository_id ORDER BY l.commit_id"));
        assertEquals(2, rows("SELECT id, path FROM repositories").size());
    }
}
