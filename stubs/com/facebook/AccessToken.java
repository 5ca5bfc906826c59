// Stand-in for the Facebook SDK's access token.
package com.facebook;

public class AccessToken {

    /**
     * Kept only in memory; the Facebook SDK also persists it.
     */
    private static AccessToken sCurrent;
    private final String mUserId;
    private final String mToken;

    public AccessToken(String userId, String token) {
        mUserId = userId;
        mToken = token;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }
}
