/*
 * Picks a commit storage implementation by type name, matched case-insensitively.
 */
package su.weltero.gitlab.commit.analyzer;

final class CommitStorageFactory {
    private CommitStorageFactory() {}

    /**
     * For example, "Database" with a blank URL throws before any storage is built; the URL is
     * ignored for "memory", and any other type name throws.
     */
    static CommitStorage create(String type, String dbUrl) {
        return switch (type.toLowerCase()) {
            case "memory" -> new MemoryCommitStorage();
            case "database" -> {
                if (dbUrl == null || dbUrl.isBlank()) {
                    throw new IllegalArgumentException("dbUrl обязателен для хранилища типа 'database'");
                }
                yield new DatabaseCommitStorage(dbUrl);
            }
            default -> throw new IllegalArgumentException("Неподдерживаемый тип хранилища: " + type);
        };
    }
}
