/*
 * Runs from the command line against a live chat server. It builds RocketChatApi from the first
 * three arguments, posts two messages to the room given in the fourth, deletes the first one, and
 * prints each id and result. Fewer than four arguments end in ArrayIndexOutOfBoundsException.
 */
package su.weltero.gitlab.rocketchatapi.example;

import su.weltero.gitlab.rocketchatapi.api.RocketChatApi;
import su.weltero.gitlab.rocketchatapi.chat.ChatApi;
import su.weltero.gitlab.rocketchatapi.chat.PostMessageData;

/**
 * Пример: отправляет два сообщения, удаляет одно, затем пробует удалить несуществующее.
 * Аргументы: адрес api, личный токен, id пользователя, id канала.
 */
public class PostAndDeleteExample {
    public static void main(String[] args) {
        RocketChatApi rocketChatApi = new RocketChatApi(args[0], args[1], args[2], true);
        ChatApi chatApi = rocketChatApi.chatApi();
        String roomId = args[3];

        PostMessageData first = chatApi.postMessage(roomId, "Первое сообщение");
        PostMessageData second = chatApi.postMessage(roomId, "Второе сообщение");
        System.out.println("posted: " + first.messageId());
        System.out.println("posted: " + second.messageId());
        System.out.println("deleted: " + chatApi.delete(roomId, first.messageId()));
        // delete reports an id the server lacks as false instead of throwing.
        System.out.println("deleted unknown: " + chatApi.delete(roomId, "unknown-id"));
    }
}
