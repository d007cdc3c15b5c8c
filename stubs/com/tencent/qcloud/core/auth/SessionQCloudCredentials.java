// Stand-in for the cloud storage SDK's session credentials, which can't be had here.
package com.tencent.qcloud.core.auth;

/**
 * A temporary secret id and key with their session token, valid from startTime to expireTime
 * (seconds since the epoch).
 */
public class SessionQCloudCredentials implements QCloudLifecycleCredentials {

    final String secretId;
    final String secretKey;
    final String token;
    final long startTime;
    final long expireTime;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long startTime, long expireTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.startTime = startTime;
        this.expireTime = expireTime;
    }

    public String getSecretId() {
        return secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getToken() {
        return token;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    @Override
    public boolean isValid() {
        return System.currentTimeMillis() / 1000 < expireTime;
    }
}
