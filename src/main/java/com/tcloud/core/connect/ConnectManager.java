/*
 * Holds the current login as a single immutable LoginInfo, swapped whole through a shared
 * instance, so token and uid always change together.
 */
package com.tcloud.core.connect;

/**
 * Who is logged in: null when no one is.
 */
public final class ConnectManager {

    static final ConnectManager INSTANCE = new ConnectManager();

    /**
     * volatile, so a login set on one thread is seen by the next read on any other.
     */
    volatile LoginInfo loginInfo;

    public static ConnectManager getInstance() {
        return INSTANCE;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public static final class LoginInfo {
        final String token;
        final long uid;

        public LoginInfo(String token, long uid) {
            this.token = token;
            this.uid = uid;
        }

        public String getToken() {
            return token;
        }

        public long getUid() {
            return uid;
        }
    }
}
