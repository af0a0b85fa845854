/*
 * Stand-in for the event-log SDK's session (not served by any registry): the user's login state as
 * the log server last reported it.
 */
package com.bytedance.applog.engine;

public class Session {
    public volatile int sUserIsLoginFromResp;
    public volatile int sUserIsAuthFromResp;
    public volatile int sUserTypeFromResp;
    public volatile long sUidFromResp;
    private volatile boolean fromResponse;

    /** Keeps the user state of a server response. */
    public void updateUserFromResponse(int isLogin, int isAuth, int userType, long uid) {
        sUserIsLoginFromResp = isLogin;
        sUserIsAuthFromResp = isAuth;
        sUserTypeFromResp = userType;
        sUidFromResp = uid;
        fromResponse = true;
    }

    /** Whether the user state comes from a server response rather than the account SDK. */
    public boolean isNotLoginFromResponse() {
        return fromResponse;
    }
}
