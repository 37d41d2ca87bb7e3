package su.weltero.gitlab.rocketchatapi.login;

/**
 * Данные для аутентификации в RC с двумя хэдерами
 * <ul>
 *     <li>X-User-Id</li>
 *     <li>X-Auth-Token</li>
 * </ul>
 * @param authToken личный токен, его укажут в хэдере X-Auth-Token
 * @param userId - id пользователя, его укажут в хэдере X-User-Id
 */
public record AuthData(String authToken, String userId) {}
