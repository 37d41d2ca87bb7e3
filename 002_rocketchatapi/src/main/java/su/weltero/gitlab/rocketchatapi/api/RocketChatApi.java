package su.weltero.gitlab.rocketchatapi.api;

import su.weltero.gitlab.rocketchatapi.chat.ChatApi;
import su.weltero.gitlab.rocketchatapi.config.UnirestConfig;
import su.weltero.gitlab.rocketchatapi.login.AuthData;

public class RocketChatApi {
    private final ChatApi chatApi;

    /**
     * Указать в конструкторе адрес api, личный токен и ID пользователя.
     * Дальше можно вызвать конкретные имплементации для нужного api, например, можно использовать
     * {@code rcApi.chatApi().postMessage(...)}
     * @param restApiPoint - адрес api для рабочего пространства, типа
     * {@code http://example.ru/api/v1 }, без / в конце
     * @param privateToken личный ключ пользователя
     *
     * @param userId id пользователя
     * @param isVerifySsl проверка ssl сертификата при запросах
     */
    public RocketChatApi(String restApiPoint, String privateToken, String userId, boolean isVerifySsl) {
        // Unirest is configured globally, so creating a second RocketChatApi shuts Unirest down
        // and replaces the SSL setting for every existing instance as well.
        UnirestConfig.configure(isVerifySsl);
        // AuthData takes the token first and the user id second, so the argument order here is
        // swapped compared with this constructor.
        AuthData authData = new AuthData(privateToken, userId);
        chatApi = new ChatApi(restApiPoint, authData);
    }

    /**
     * @return копия api для работы с сообщениями чата
     */
    public ChatApi chatApi() {
        // Each call returns a new ChatApi built from the same address and the same AuthData
        // object.
        return chatApi.copy();
    }
}
