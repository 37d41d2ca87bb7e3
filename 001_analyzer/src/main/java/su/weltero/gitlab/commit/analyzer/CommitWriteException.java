/*
 * Checked exception that writers raise when commit output cannot be produced, optionally wrapping
 * the underlying cause.
 */
package su.weltero.gitlab.commit.analyzer;

public class CommitWriteException extends Exception {
    public CommitWriteException(String message) {
        super(message);
    }
    public CommitWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
