/*
 * Nests a `Token` that holds the API token, refresh token and refresh token pin, all plain strings
 * read through getters. `getToken()` is null when unset.
 */
package ua.com.dornetra.odrex.data.remote.model.auth;

public class TokenData {

    private Token token;

    public Token getToken() {
        return token;
    }

    public static class Token {
        private String apiToken;
        private String refreshToken;
        private String refreshTokenPin;

        public String getApiToken() {
            return apiToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public String getRefreshTokenPin() {
            return refreshTokenPin;
        }
    }
}
