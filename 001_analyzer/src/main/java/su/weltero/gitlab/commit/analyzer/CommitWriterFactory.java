/*
 * Picks a new CSV or Excel commit writer by format name, lowercasing the name first so "CSV" and
 * "Excel" both match; any other name throws IllegalArgumentException, and a null name throws
 * NullPointerException.
 */
package su.weltero.gitlab.commit.analyzer;

final class CommitWriterFactory {
    private CommitWriterFactory() {}

    /**
     * Format is matched case-insensitively, as Config validates it.
     */
    static CommitWriter create(String outputFormat) {
        return switch (outputFormat.toLowerCase()) {
            case "csv" -> new CsvCommitWriter();
            case "excel" -> new ExcelCommitWriter();
            default -> throw new IllegalArgumentException("Неподдерживаемый формат вывода: " + outputFormat);
        };
    }
}
