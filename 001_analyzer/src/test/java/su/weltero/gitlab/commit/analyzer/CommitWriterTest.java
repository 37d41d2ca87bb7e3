/*
 * Writes one sample commit through each writer that CommitWriterFactory makes and reads the file
 * back. For CSV it checks the quoting and the order of the statistics columns; for Excel it checks
 * the sheet's cells. DatabaseCommitStorageTest also reuses COMMIT for its statistics.
 */
package su.weltero.gitlab.commit.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommitWriterTest {
    /**
     * The title and message hold a comma, double quotes and a blank line, so CSV has to quote
     * them; the two dates are 1000 and 2000 epoch milliseconds.
     */
    static final CommitInfo COMMIT = new CommitInfo("abc", "Fix, \"quoted\"", "Fix, \"quoted\"\n\nbody",
            "Ann", "ann@example.com", Instant.ofEpochMilli(1000), "Bob", "bob@example.com",
            Instant.ofEpochMilli(2000), 1,
            new CommitStats(new CommitStats.FileChanges(3, 1, 1, 1), new CommitStats.LineChanges(5, 3, 2),
                    new CommitStats.CharChanges(30, 20, 10), new CommitStats.NonWhitespaceChanges(25, 17, 8), 0));

    @TempDir
    Path dir;

    @Test
    void csvQuotesTextAndWritesStatsInHeaderOrder() throws Exception {
        // The uppercase "CSV" still works because the factory lowercases the name.
        File file = CommitWriterFactory.create("CSV").writeCommits(Map.of("abc", COMMIT), dir.toFile());

        assertEquals("all_commits.csv", file.getName());
        List<String> lines = Files.readAllLines(file.toPath());
        // The header has 24 columns: ten commit fields, then 14 statistics. Splitting it on commas
        // works only while no column name contains a comma.
        assertEquals(24, lines.get(0).split(",").length);
        // The three-line message stays inside one quoted field with its quotes doubled, so a
        // single record spans list entries 1 to 3.
        assertEquals("\"abc\",\"Fix, \"\"quoted\"\"\",\"Fix, \"\"quoted\"\"", lines.get(1));
        assertEquals("", lines.get(2));
        // CSV writes dates as raw epoch milliseconds. The statistics follow in file, line,
        // character and non-whitespace order, then the error count.
        assertEquals("body\",\"Ann\",\"ann@example.com\",1000,\"Bob\",\"bob@example.com\",2000,1,"
                + "3,1,1,1,5,3,2,30,20,10,25,17,8,0", lines.get(3));
    }

    @Test
    void excelHoldsTheSameCommit() throws Exception {
        File file = CommitWriterFactory.create("excel").writeCommits(Map.of("abc", COMMIT), dir.toFile());

        assertEquals("all_commits.xlsx", file.getName());
        try (XSSFWorkbook workbook = new XSSFWorkbook(file)) {
            Row header = workbook.getSheet("Commits").getRow(0);
            Row row = workbook.getSheet("Commits").getRow(1);
            assertEquals("Parsing Errors", header.getCell(23).getStringCellValue());
            assertEquals("Fix, \"quoted\"", row.getCell(1).getStringCellValue());
            // Excel stores the date as ISO-8601 text, so 1000 ms becomes one second past the
            // epoch.
            assertEquals("1970-01-01T00:00:01Z", row.getCell(5).getStringCellValue());
            assertEquals(1, row.getCell(11).getNumericCellValue());
            // Indices 10-13 are files, 14-16 lines, 17-19 characters, 20-22 non-whitespace and 23
            // errors, so cell 21 is the non-whitespace added count, 17.
            assertEquals(17, row.getCell(21).getNumericCellValue());
        }
    }
}
