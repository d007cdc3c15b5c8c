/*
 * Maps a service key class to an implementation class name and builds an instance by reflection
 * through its no-argument constructor. Each loadService call makes a new object, so
 * ServiceRegistry checks its own map before loading.
 */
package app.service;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import core.CoreUtils;
import logging.AppLog;

/**
 * Service Loader
 */
public final class ServiceLoader {
    public boolean debug = false;
    public Map<Class<?>, String> serviceNames = new HashMap<>();

    public ServiceLoader(boolean debug) {
        this.debug = debug;
    }

    /**
     * 加载一个服务
     */
    public LifecycleService loadService(Class<?> key) {
        AppLog.infoFormat(this, "loadService %s", key);

        LifecycleService result = null;

        //获取服务名
        String name = getServiceName(key);
        if (name != null) {
            //加载类
            try {
                Class<?> clazz = Class.forName(name);
                result = (LifecycleService) clazz.newInstance();
                AppLog.info(this, "loadService ok " + clazz.getName());

                // Stamping the key lets the registry file the instance under the key it asked for,
                // not under the implementation class.
                result.setKey(key);

            } catch (ClassNotFoundException e) {
                // Every load failure is reported and null is returned, which callers treat as the
                // service being unavailable.
                CoreUtils.reportError("load service fail(classNotFound:%s-%s) ", key, name);
            } catch (InstantiationException e) {
                CoreUtils.reportError("load service fail(InstantiationException:%s-%s) ", key, name);
            } catch (IllegalAccessException e) {
                CoreUtils.reportError("load service fail(IllegalAccessException:%s-%s) ", key, name);
            }
        } else {
            CoreUtils.reportError("load %s service fail:Not Register ", key);
        }

        return result;
    }

    /**
     * 获取服务名（根据Key获取服务的类名字符串）。
     */
    public String getServiceName(Class<?> key) {
        String result = serviceNames.get(key);
        // Unknown keys and empty names both come back as "", so loadService then fails in
        // Class.forName and reports classNotFound.
        return TextUtils.isEmpty(result) ? "" : result;
    }

}
