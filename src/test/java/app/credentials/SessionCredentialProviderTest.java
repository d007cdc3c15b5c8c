/*
 * Checks that the provider hands out session credentials carrying its id, key, token and times,
 * counted in seconds since the epoch. It also checks that the credentials are reused while
 * unexpired.
 */
package app.credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import org.junit.Test;

public class SessionCredentialProviderTest {

    @Test
    public void credentialsCarryTheFiveValues() {
        long now = System.currentTimeMillis() / 1000;
        SessionCredentialProvider provider = new SessionCredentialProvider("id", "key", "token", now, now + 600);
        SessionQCloudCredentials credentials = (SessionQCloudCredentials) provider.getCredentials();
        assertEquals("id", credentials.getSecretId());
        assertEquals("key", credentials.getSecretKey());
        assertEquals("token", credentials.getToken());
        assertEquals(now, credentials.getStartTime());
        assertEquals(now + 600, credentials.getExpireTime());
        // A second call within the window returns the same object.
        assertSame(credentials, provider.getCredentials());

        // With expiry one second in the past, each call builds a fresh credentials object.
        SessionCredentialProvider expired = new SessionCredentialProvider("id", "key", "token", now - 600, now - 1);
        assertNotSame(expired.getCredentials(), expired.getCredentials());
    }
}
