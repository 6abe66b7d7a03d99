/*
 * Nests a `RefreshToken` that holds the string, so reading it takes
 * `getRefreshToken().getRefreshToken()`. The outer object may be null.
 */
package ua.com.dornetra.odrex.data.remote.model.auth;

public class RefreshTokenData {

    private RefreshToken refreshToken;

    public RefreshToken getRefreshToken() {
        return refreshToken;
    }

    public static class RefreshToken {
        private String refreshToken;

        public String getRefreshToken() {
            return refreshToken;
        }
    }
}
