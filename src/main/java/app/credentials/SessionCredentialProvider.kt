/*
 * Supplies fixed temporary session credentials to the QCloud core library. The constructor copies
 * the id, key, token and validity window into read-only fields. Each fetchNewCredentials call
 * builds credentials from those same values.
 */
package app.credentials

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials

class SessionCredentialProvider(tmpSecretId: String, tmpSecretKey: String, sessionToken: String, startTime: Long, expireTime: Long) : BasicLifecycleCredentialProvider() {
    val secretId: String
    val secretKey: String
    val sessionToken: String
    val startTime: Long
    val expireTime: Long

    init {
        secretId = tmpSecretId
        secretKey = tmpSecretKey
        this.sessionToken = sessionToken
        this.startTime = startTime
        this.expireTime = expireTime
    }
    /**
     * Returns a new object on each call, but its contents never change after construction.
     */
    override fun fetchNewCredentials(): QCloudLifecycleCredentials {
        return SessionQCloudCredentials(secretId, secretKey, sessionToken, startTime, expireTime)
    }
}
