/*
 * Writes all commits to a file named all_commits.csv inside the given directory, building the
 * whole text in memory and writing it in one call.
 */
package su.weltero.gitlab.commit.analyzer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

class CsvCommitWriter implements CommitWriter {
    @Override
    public File writeCommits(Map<String, CommitInfo> commits, File outputDir) throws CommitWriteException {
        try {
            File outputFile = new File(outputDir, "all_commits.csv");
            // The 24 header columns must stay in the order of CommitInfo.toCsvString, ten commit
            // fields followed by fourteen stats fields; rows follow the map's iteration order.
            StringBuilder csvContent = new StringBuilder();

            // Заголовки
            csvContent.append("\"ID\",\"Short Message\",\"Full Message\",\"Author Name\",")
                    .append("\"Author Email\",\"Author Date\",\"Committer Name\",")
                    .append("\"Committer Email\",\"Committer Date\",\"Parent Count\",")
                    .append("\"Files Changed\",\"Files Added\",\"Files Modified\",\"Files Deleted\",")
                    .append("\"Lines Changed\",\"Lines Added\",\"Lines Deleted\",")
                    .append("\"Chars Changed\",\"Chars Added\",\"Chars Deleted\",")
                    .append("\"Non Whitespace Changed\",\"Non Whitespace Added\",")
                    .append("\"Non Whitespace Deleted\",\"Parsing Errors\"\n");

            // Данные
            commits.values().forEach(commit ->
                    csvContent.append(commit.toCsvString()).append("\n")
            );

            // Writes UTF-8 by default and replaces any existing file of the same name.
            Files.writeString(outputFile.toPath(), csvContent.toString());
            return outputFile;
        } catch (IOException e) {
            // I/O failures are rethrown as CommitWriteException, with the cause kept.
            throw new CommitWriteException("Ошибка записи CSV файла", e);
        }
    }
}
