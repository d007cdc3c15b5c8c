// Stand-in for the cloud storage SDK's credential provider base, which can't be had here.
package com.tencent.qcloud.core.auth;

/**
 * Hands out its credentials, fetching new ones when it has none or they have expired.
 */
public abstract class BasicLifecycleCredentialProvider {

    private QCloudLifecycleCredentials credentials;

    protected abstract QCloudLifecycleCredentials fetchNewCredentials();

    public synchronized QCloudLifecycleCredentials getCredentials() {
        if (credentials == null || !credentials.isValid()) {
            credentials = fetchNewCredentials();
        }
        return credentials;
    }
}
