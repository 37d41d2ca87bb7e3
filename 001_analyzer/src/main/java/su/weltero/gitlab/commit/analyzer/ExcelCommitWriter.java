/*
 * Exports commits to an Excel workbook named all_commits.xlsx in the given directory. The workbook
 * has one sheet: a header row followed by one row per commit, in the map's iteration order.
 * writeCommits builds the workbook in memory, fills the header and data rows, then writes it to
 * disk. Any failure, including I/O errors, is wrapped in CommitWriteException.
 */
package su.weltero.gitlab.commit.analyzer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

class ExcelCommitWriter implements CommitWriter {
    /**
     * Entry i names column i of every data row, so the cell indexes 0 to 23 in fillDataRows must
     * stay aligned with these 24 entries.
     */
    private static final String[] HEADERS = {
            "ID", "Short Message", "Full Message",
            "Author Name", "Author Email", "Author Date",
            "Committer Name", "Committer Email", "Committer Date",
            "Parent Count", "Files Changed", "Files Added", "Files Modified", "Files Deleted",
            "Lines Changed", "Lines Added", "Lines Deleted",
            "Chars Changed", "Chars Added", "Chars Deleted",
            "Non Whitespace Changed", "Non Whitespace Added", "Non Whitespace Deleted",
            "Parsing Errors"
    };

    @Override
    public File writeCommits(Map<String, CommitInfo> commits, File outputDir) throws CommitWriteException {
        // FileOutputStream truncates an existing file with this name in outputDir, so earlier
        // exports are replaced.
        File outputFile = new File(outputDir, "all_commits.xlsx");

        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            XSSFSheet sheet = workbook.createSheet("Commits");
            createHeaderRow(sheet);
            fillDataRows(sheet, commits);

            // The workbook is only serialized after every row is built; an exception while filling
            // rows means no file is opened at all.
            try (FileOutputStream out = new FileOutputStream(outputFile)) {
                workbook.write(out);
            }
            return outputFile;
        } catch (Exception e) {
            throw new CommitWriteException("Ошибка записи Excel файла", e);
        }
    }

    private void createHeaderRow(XSSFSheet sheet) {
        Row headerRow = sheet.createRow(0);
        for (int i = 0; i < HEADERS.length; i++) {
            Cell cell = headerRow.createCell(i);
            cell.setCellValue(HEADERS[i]);
        }
    }

    /**
     * Data rows start at index 1, just below the header at row 0. Counts and parsing errors go
     * into numeric cells, while ids, messages, names and emails go into text cells.
     */
    private void fillDataRows(XSSFSheet sheet, Map<String, CommitInfo> commits) {
        int rowNum = 1;
        for (CommitInfo commit : commits.values()) {
            Row row = sheet.createRow(rowNum++);
            row.createCell(0).setCellValue(commit.id());
            row.createCell(1).setCellValue(commit.shortMessage());
            row.createCell(2).setCellValue(commit.fullMessage());
            row.createCell(3).setCellValue(commit.authorName());
            row.createCell(4).setCellValue(commit.authorEmail());
            setCellDate(row.createCell(5), commit.authorDate());
            row.createCell(6).setCellValue(commit.committerName());
            row.createCell(7).setCellValue(commit.committerEmail());
            setCellDate(row.createCell(8), commit.committerDate());
            row.createCell(9).setCellValue(commit.parentCount());

            CommitStats stats = commit.stats();
            row.createCell(10).setCellValue(stats.files().changed());
            row.createCell(11).setCellValue(stats.files().added());
            row.createCell(12).setCellValue(stats.files().modified());
            row.createCell(13).setCellValue(stats.files().deleted());
            row.createCell(14).setCellValue(stats.lines().changed());
            row.createCell(15).setCellValue(stats.lines().added());
            row.createCell(16).setCellValue(stats.lines().deleted());
            row.createCell(17).setCellValue(stats.chars().changed());
            row.createCell(18).setCellValue(stats.chars().added());
            row.createCell(19).setCellValue(stats.chars().deleted());
            row.createCell(20).setCellValue(stats.nonWhitespace().changed());
            row.createCell(21).setCellValue(stats.nonWhitespace().added());
            row.createCell(22).setCellValue(stats.nonWhitespace().deleted());
            row.createCell(23).setCellValue(stats.parsingErrors());
        }
    }

    /**
     * Dates are written as ISO-8601 UTC text from Instant.toString rather than as Excel date
     * values. A null date leaves the already created cell empty.
     */
    private void setCellDate(Cell cell, Instant date) {
        if (date != null) {
            cell.setCellValue(date.toString());
        }
    }
}
