/*
 * The contract ServiceRegistry drives: onStart gets the started dependencies, login, logout and
 * background are replayed, and release together with getRefCount decides stopping.
 */
package app.service;

import android.os.Bundle;

public interface LifecycleService {

    /**
     * 设置启动参数
     */
    void setArguments(Bundle args);

    /**
     * start service
     */
    void onStart(LifecycleService... dependencies);

    void onPostStart();

    /**
     * login callback
     */
    void onLogin();

    void release();

    void onLogout();

    void onBackground();

    void onStop();

    void setKey(Class<?> key);

    Class<?> getKey();

    boolean isRunning();

    void setRunning(boolean b);

    int getRefCount();
}
