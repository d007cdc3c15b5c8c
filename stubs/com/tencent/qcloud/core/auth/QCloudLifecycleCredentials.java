// Stand-in for the cloud storage SDK's credential type, which can't be had here.
package com.tencent.qcloud.core.auth;

/**
 * Credentials that hold for a time.
 */
public interface QCloudLifecycleCredentials {

    /** Not yet expired at the current time (seconds). */
    boolean isValid();
}
