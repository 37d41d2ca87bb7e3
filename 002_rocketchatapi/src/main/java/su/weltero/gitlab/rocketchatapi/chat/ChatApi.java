package su.weltero.gitlab.rocketchatapi.chat;

import java.lang.invoke.MethodHandles;

import kong.unirest.core.HttpResponse;
import kong.unirest.core.JsonNode;
import kong.unirest.core.Unirest;
import kong.unirest.core.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.weltero.gitlab.rocketchatapi.login.AuthData;

/**
 * Sends requests through the static Unirest client, so it uses whatever global configuration was
 * applied last.
 */
public class ChatApi {
    private final static Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private final ChatApiPoints chatApiPoints;
    private final AuthData authData;
    private final String restApiPoint;

    public ChatApi(String restApiPoint, AuthData authData) {
        this.restApiPoint = restApiPoint;
        this.chatApiPoints = new ChatApiPoints(restApiPoint);
        this.authData = authData;
    }

    /**
     * Отправляет сообщение в канал с указанным id, создавая только обычное сообщение, простое
     *
     * @param roomId id канала в RC
     * @param text текст собщения
     * @return объект со данными поста. id сообщения в RC, id канала, статус успешности
     * @see ChatApi#delete(String, String)
     */
    public PostMessageData postMessage(String roomId, String text) {
        LOGGER.info("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0435\u043c \u0432 \u043a\u0430\u043d\u0430\u043b {} \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 {}", roomId, text);
        String apiPoint = chatApiPoints.postMessagePoint();
        // Both auth headers go on every request, and the fields are sent as form data rather than
        // a JSON body.
        HttpResponse<JsonNode> response = Unirest.post(apiPoint)
                .header("X-User-Id", authData.userId())
                .header("X-Auth-Token", authData.authToken())
                .field("roomId", roomId)
                .field("text", text)
                .asJson();
        // An error reply has no message object: its ids are null and success is false.
        return getPostMessageDataFromJsonObject(response.getBody());
    }

    /**
     * Удаляет сообщение с помощью id сообщения и id канала
     *
     * @param roomId id канала, куда было отправлено сообщение
     * @param messageId id отправленного сообщения
     * @return значение поля success из ответа сервера
     */
    public boolean delete(String roomId, String messageId) {
        LOGGER.info("\u0423\u0434\u0430\u043b\u044f\u0435\u043c \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0441 id {} \u0438\u0437 \u043a\u0430\u043d\u0430\u043b\u0430 \u0441 id {}", messageId, roomId);
        String apiPoint = chatApiPoints.deletePoint();
        HttpResponse<JsonNode> response = Unirest.post(apiPoint)
                .header("X-User-Id", authData.userId())
                .header("X-Auth-Token", authData.authToken())
                .field("roomId", roomId)
                .field("msgId", messageId)
                .asJson();
        // Only the success flag is read here. The HTTP status code is not checked.
        return response.getBody().getObject()
                .getBoolean("success");
    }

    /**
     * Reads the message id from message._id, the room id from message.rid (both null when the
     * reply has no message object), and the success flag from the top level of the reply.
     */
    private PostMessageData getPostMessageDataFromJsonObject(JsonNode jsonNode) {
        JSONObject message = jsonNode.getObject().optJSONObject("message");
        return new PostMessageData(
                message != null ? message.getString("_id") : null,
                message != null ? message.getString("rid") : null,
                jsonNode.getObject()
                        .getBoolean("success")
        );
    }

    /**
     * The new instance shares the same AuthData object, and its endpoints are rebuilt from the
     * same address.
     */
    public ChatApi copy() {
        return new ChatApi(restApiPoint, authData);
    }
}
