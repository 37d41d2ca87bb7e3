/*
 * Carries one commit's metadata and change statistics and renders them as one CSV row, with the
 * stats supplying the trailing columns.
 */
package su.weltero.gitlab.commit.analyzer;

import java.time.Instant;

public record CommitInfo(
        String id,
        String shortMessage,
        String fullMessage,
        String authorName,
        String authorEmail,
        Instant authorDate,
        String committerName,
        String committerEmail,
        Instant committerDate,
        int parentCount,
        CommitStats stats
) {
    /**
     * Dates become epoch milliseconds, or an empty field when null; stats must be non-null, since
     * its row is appended directly.
     */
    public String toCsvString() {
        return String.join(",",
                escapeCsv(id),
                escapeCsv(shortMessage),
                escapeCsv(fullMessage),
                escapeCsv(authorName),
                escapeCsv(authorEmail),
                String.valueOf(authorDate != null ? authorDate.toEpochMilli() : ""),
                escapeCsv(committerName),
                escapeCsv(committerEmail),
                String.valueOf(committerDate != null ? committerDate.toEpochMilli() : ""),
                String.valueOf(parentCount),
                stats.toCsvString()
        );
    }

    /**
     * Wraps the value in quotes and doubles inner quotes, so a"b becomes "a""b"; null yields an
     * empty quoted field.
     */
    private String escapeCsv(String value) {
        if (value == null) return "\"\"";
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
