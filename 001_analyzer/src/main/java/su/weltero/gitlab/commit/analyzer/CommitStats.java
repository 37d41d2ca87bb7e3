/*
 * Groups a commit's change counts by files, lines, characters and non-whitespace characters, adds
 * a parsing error count, and flattens them all into fourteen unquoted CSV fields.
 */
package su.weltero.gitlab.commit.analyzer;

public record CommitStats(
        FileChanges files,
        LineChanges lines,
        CharChanges chars,
        NonWhitespaceChanges nonWhitespace,
        int parsingErrors
) {
    /**
     * Files have one more column than the other groups because modified files are counted
     * separately from added and deleted ones.
     */
    public record FileChanges(int changed, int added, int modified, int deleted) {}
    public record LineChanges(int changed, int added, int deleted) {}
    public record CharChanges(int changed, int added, int deleted) {}
    public record NonWhitespaceChanges(int changed, int added, int deleted) {}

    /**
     * Field order must match the header written by CsvCommitWriter, with files first and parsing
     * errors last; every nested record must be non-null.
     */
    String toCsvString() {
        return String.join(",",
                String.valueOf(files.changed()),
                String.valueOf(files.added()),
                String.valueOf(files.modified()),
                String.valueOf(files.deleted()),
                String.valueOf(lines.changed()),
                String.valueOf(lines.added()),
                String.valueOf(lines.deleted()),
                String.valueOf(chars.changed()),
                String.valueOf(chars.added()),
                String.valueOf(chars.deleted()),
                String.valueOf(nonWhitespace.changed()),
                String.valueOf(nonWhitespace.added()),
                String.valueOf(nonWhitespace.deleted()),
                String.valueOf(parsingErrors)
        );
    }
}
