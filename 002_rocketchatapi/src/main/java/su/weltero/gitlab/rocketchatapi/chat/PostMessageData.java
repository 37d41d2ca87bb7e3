/*
 * Holds the message id and room id, both null when the reply has no message, plus the success
 * flag.
 */
package su.weltero.gitlab.rocketchatapi.chat;

public record PostMessageData(String messageId,
                       String roomId,
                       boolean success) {
}
