/*
 * Keeps started services by key and starts or stops them along the dependency graph declared with
 * DependsOn. A start loads missing services through ServiceLoader and walks dependencies depth
 * first, using a per-thread marker map to catch cycles. It calls onStart with the started
 * dependencies, then queues a replay of the current login and background state on the handler.
 * Stops run post-order and unregister a service only when its reference count reaches zero.
 */
package app.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import core.CoreUtils;
import logging.AppLog;

/**
 * 服务Holder
 */
public final class ServiceRegistry {

    public static int STATE_STARTING = -1;
    public static int STATE_STARTED = 1;

    public Map<Class<?>, LifecycleService> services = new ConcurrentHashMap<Class<?>, LifecycleService>();
    public Map<Class<?>, Class<?>> serviceKeys = new ConcurrentHashMap<Class<?>, Class<?>>();
    /**
     * Each key met in the current walk is marked STATE_STARTING until its dependencies finish,
     * then STATE_STARTED. Meeting a STARTING key again means a cycle.
     */
    public ThreadLocal<Map<Class<?>, Integer>> startStates = new ThreadLocal<Map<Class<?>, Integer>>() {//即是深度遍历的状态变量，每次启动之前都会检查依赖图中是否有重复
        @Override
        protected Map<Class<?>, Integer> initialValue() {
            // One walk state per thread, so concurrent starts of different services keep apart.
            return new HashMap<>();
        }
    };

    /**
     * This must be set through setHandler before the first start, because every newly started
     * service posts its lifecycle replay here.
     */
    public Handler handler;

    public boolean background = false;
    /**
     * Keeps onLogin and onLogout from repeating a pass, and decides which callback a newly started
     * service is replayed.
     */
    public boolean loggedIn = false;

    public ServiceLoader loader;

    public ServiceRegistry(ServiceLoader loader) {
        this.loader = loader;
    }

    /* -- 生命周期 */

    /**
     * execute life cycle callbacks
     */
    public final void postCallLifeCycle(final LifecycleService service) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callLifeCycle(service);
            }
        });
    }

    /**
     * Brings a freshly started service up to the current state: onLogin or onLogout by the login
     * flag, then onBackground if background is set. A warning is logged when this takes over 100
     * ms.
     */
    public final void callLifeCycle(final LifecycleService service) {
        final long startTime = SystemClock.elapsedRealtime();

        if (loggedIn) {
            service.onLogin();
        } else {
            service.onLogout();
        }

        if (background) {
            service.onBackground();
        }

        final long elapsed = SystemClock.elapsedRealtime() - startTime;
        if (elapsed > 100) {
            AppLog.warnFormat(this, "doCallLifeCycle:%s cost:%d ms", service, elapsed);
        }
    }

    /* -- 依赖管理 */

    /**
     * 获取所有依赖服务
     */
    public final Class<?>[] getDependencies(LifecycleService service) {
        Class<?>[] depends = null;

        // Because DependsOn is @Inherited, an annotation on a superclass is found too. Null means
        // the service has no dependencies.
        DependsOn dep = service.getClass().getAnnotation(DependsOn.class);
        if (dep != null) {
            depends = dep.depend();
        }

        return depends;
    }

    /**
     * 获取真正服务全名
     */
    public final String getServiceName(Class<?> key) {
        return loader.getServiceName(key);
    }

    /**
     * Logout
     */
    public void onLogout() {
        //已经登出了
        if (!loggedIn) {
            return;
        }

        loggedIn = false;

        // Each failure is reported and the loop goes on, so one throwing service does not keep the
        // others from logging out.
        for (Map.Entry<Class<?>, LifecycleService> entry : services.entrySet()) {
            try {
                entry.getValue().onLogout();
            } catch (Exception ex) {
                CoreUtils.reportException(ex, "onLogin Exception");
            }
        }
    }

    /**
     * Login
     */
    public void onLogin() {
        //本来已经登陆了
        if (loggedIn) {
            return;
        }

        loggedIn = true;

        // Each failure is reported and the loop goes on, so one throwing service does not keep the
        // others from logging in.
        for (Map.Entry<Class<?>, LifecycleService> entry : services.entrySet()) {
            try {
                entry.getValue().onLogin();
            } catch (Exception ex) {
                CoreUtils.reportException(ex, "onLogin Exception");
            }
        }
    }

    /* -- Service Lookup & Create */

    public final LifecycleService getOrLoadService(Class<?> key) {
        LifecycleService result = getService(key);
        if (result == null) {
            // A loaded instance is not registered here. It joins services only when doStart
            // succeeds, so a failed start leaves nothing in the map.
            result = loader.loadService(key);
        }
        return result;
    }

    public final LifecycleService getService(Class<?> key) {
        return services.get(key);
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 启动一个服务
     */
    public boolean startService(Class<?> key, Bundle args) {
        // Locks on the implementation name string. Keys with no registered name all get the same
        // "" literal and so share one lock.
        final String token = getServiceName(key);

        synchronized (token) {

            final LifecycleService service = getOrLoadService(key);

            if (service == null) {
                AppLog.warnFormat(this, "start service (%s) fail:service is null", key);
                return false;
            }

            // Arguments are set even on a service that is already running; null leaves earlier
            // arguments in place.
            if (args != null) {
                service.setArguments(args);
            }

            return startService(service);
        }
    }

    /**
     * 停止一个服务
     */
    public boolean stopService(Class<?> key) {
        final String token = getServiceName(key);

        synchronized (token) {
            // Only registered services can be stopped, so a key that never started successfully
            // returns false.
            final LifecycleService service = getService(key);

            if (service == null) {
                AppLog.warnFormat(this, "stop service (%s) fail:service is null", key);
                return false;
            }
            doStop(service);
            return true;
        }
    }

    /**
     * @return 是否成功
     */
    private boolean startService(LifecycleService service) {
        if (service == null) {
            AppLog.warnFormat(this, "start service (%s) fail:service is null", service);
            return false;
        }

        final String tokenLock = getServiceName(service.getKey());

        synchronized (tokenLock) {

            //在本地保证服务不被重复加载
            if (service.isRunning()) {
                // A running service only gets another onPostStart; its dependencies are not walked
                // again.
                service.onPostStart();
                return true;
            }

            // Clearing before and after keeps marks left by an earlier or failed walk on this
            // thread from looking like a cycle.
            startStates.get().clear();
            boolean result = doStart(service);
            startStates.get().clear();
            return result;
        }
    }

    /**
     * Start Service，深度优先先启动依赖服务，再启动自身
     *
     * @return 依赖图的所有子代包括父代都成功才算成功
     */
    public final boolean doStart(LifecycleService service) {

        //同一次启动中再次遇到正在启动的服务，说明存在依赖环
        Integer oldState = startStates.get().get(service.getKey());
        // Example: A depends on B and B depends on A. doStart(A) marks A STARTING and recurses
        // into B, which finds A still STARTING and fails. That false passes back up, so neither
        // service starts.
        if (oldState != null && oldState == STATE_STARTING) {
            CoreUtils.reportError("startService %s fail:Cycle exists", service);
            return false;
        }

        startStates.get().put(service.getKey(), STATE_STARTING);

        LifecycleService[] deps = new LifecycleService[0];
        //获取依赖服务，先启动依赖服务
        Class<?>[] depList = getDependencies(service);
        if (depList != null && depList.length > 0) {
            deps = new LifecycleService[depList.length];
            for (int i = 0; i < depList.length; i++) {

                //获取依赖服务
                LifecycleService ds = getOrLoadService(depList[i]);

                //依赖服务未创建，那么自然也是不能启动的
                if (ds == null) {
                    CoreUtils.reportError("startService %s fail:dependService(%s)==null ", service, depList[i]);
                    return false;
                }

                if (ds == service) {
                    CoreUtils.reportError("startService %s fail:dependService(%s)==service", service, depList[i]);
                    return false;
                }
                deps[i] = ds;

                // Dependencies start in declared order. If one fails the walk stops, but those
                // already started stay running and registered.
                if (!doStart(ds)) {
                    //依赖服务未启动，那么自然不能启动
                    return false;
                }
            }
        }
        // Marking STARTED before onStart lets a later visit in the same walk pass. In a diamond
        // where B and C both depend on D, the second visit to D is not taken for a cycle.
        startStates.get().put(service.getKey(), STATE_STARTED);

        // If onStart throws, the exception is reported and the start fails: the service is not
        // marked running, given onPostStart or registered.
        if (!service.isRunning()) {
            try {

                final long startTime = SystemClock.elapsedRealtime();

                //启动服务
                if (deps.length > 0) {
                    // deps holds the dependency instances in the order DependsOn lists them; with
                    // no dependencies, onStart gets no arguments.
                    service.onStart(deps);
                } else {
                    service.onStart();
                }

                final long elapsed = SystemClock.elapsedRealtime() - startTime;
                if (elapsed > 200) {
                    AppLog.warnFormat(this, "service %s onStart() takes long time( %d ms)", service, elapsed);
                }

                // The replay is queued, not run now, so it happens on the handler's thread after
                // onStart returns.
                postCallLifeCycle(service);

            } catch (Exception ex) {
                CoreUtils.reportException(ex, "[ServiceMgr]start service %s catch exception:%s", service, ex.getMessage());
                return false;
            }
            service.setRunning(true);
        }

        // This runs on every successful visit, including visits to a service that is already
        // running. In a diamond, the shared dependency gets onPostStart once for each path that
        // reaches it.
        service.onPostStart();

        //添加进集合，方便上层查询服务是否存在
        services.put(service.getKey(), service);
        return true;
    }

    /**
     * 停止一个服务
     */
    public final void doStop(LifecycleService service) {
        //后序遍历，先停止依赖服务
        Class<?>[] depList = getDependencies(service);
        if (depList != null && depList.length > 0) {
            for (int i = 0; i < depList.length; i++) {
                // Only registered dependencies are stopped; ones never started or already removed
                // are skipped.
                LifecycleService ds = services.get(depList[i]);

                if (ds != null) {

                    //优先停止依赖子代服务
                    doStop(ds);
                }
            }
        }

        // release is called after the dependencies are handled, whether or not this service ends
        // up stopped.
        service.release();

        //引用计数为0时才移除
        removeIfStopped(service);
    }

    /**
     * 如果服务引用计数为0，就删除之
     */
    public final void removeIfStopped(LifecycleService service) {
        // What getRefCount reports after release decides the stop. At zero or below the service
        // gets onStop, is marked not running and is unregistered; above zero it stays running and
        // registered.
        if (service.getRefCount() <= 0) {
            service.onStop();
            service.setRunning(false);

            //从集合删除，表示服务被关闭了
            services.remove(service.getKey());
        }
    }
}
