/*
 * Drives ChatApi against one RocketChatStandIn that the whole class shares; it accepts user-1 with
 * token-1 and exposes the messages it holds. The server and its messages outlive each test, so
 * every test posts its own messages and checks only those.
 */
package su.weltero.gitlab.rocketchatapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import su.weltero.gitlab.rocketchatapi.chat.ChatApi;
import su.weltero.gitlab.rocketchatapi.chat.PostMessageData;
import su.weltero.stubs.RocketChatStandIn;

class RocketChatApiTest {
    private static RocketChatStandIn rocketChat;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 picks a free port, which url() then reports.
        rocketChat = new RocketChatStandIn(0, "user-1", "token-1");
    }

    @AfterAll
    static void stop() {
        rocketChat.close();
    }

    private static ChatApi chatApi(String token) {
        return new RocketChatApi(rocketChat.url(), token, "user-1", true).chatApi();
    }

    @Test
    void postReturnsIdsAndTheServerHoldsTheMessage() {
        // The comma and ampersand must arrive unchanged in the stored text.
        PostMessageData posted = chatApi("token-1").postMessage("room-1", "Hello, team & all");

        assertTrue(posted.success());
        assertEquals("room-1", posted.roomId());
        assertEquals(new RocketChatStandIn.Message("room-1", "Hello, team & all"),
                rocketChat.messages().get(posted.messageId()));
    }

    @Test
    void deleteAnswersTrueThenFalse() {
        ChatApi chatApi = chatApi("token-1");
        String messageId = chatApi.postMessage("room-1", "to delete").messageId();

        // A delete works only in the message's own room, and only once.
        assertFalse(chatApi.delete("room-2", messageId));
        assertTrue(chatApi.delete("room-1", messageId));
        assertFalse(chatApi.delete("room-1", messageId));
        assertFalse(rocketChat.messages().containsKey(messageId));
    }

    @Test
    void wrongTokenIsRefused() {
        ChatApi chatApi = chatApi("wrong");

        // A refused token gives an all-null, unsuccessful result rather than an exception.
        assertEquals(new PostMessageData(null, null, false), chatApi.postMessage("room-1", "text"));
        assertFalse(chatApi.delete("room-1", "any"));
        // No other test posts "text", so any stored copy would have to come from this refused
        // call.
        assertTrue(rocketChat.messages().values().stream().noneMatch(message -> message.text().equals("text")));
    }
}
