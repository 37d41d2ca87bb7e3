/*
 * Builds chat endpoint URLs by joining the base address and the method name with one slash.
 */
package su.weltero.gitlab.rocketchatapi.chat;

record ChatApiPoints(String restApiPoint) {
    String postMessagePoint() {
        return String.join("/", restApiPoint, "chat.postMessage");
    }

    String deletePoint() {
        return String.join("/", restApiPoint, "chat.delete");
    }
}
