/*
 * Prints the app's startup state after Robolectric has created the application: environment and
 * server settings from ServerConfig and the DeviceEnv fields. It then starts one recording service
 * from ServiceHubTest and takes a plain Activity through setup, a landscape configuration change,
 * pause, stop and destroy, printing AppStateManager's foreground flag after each step.
 */
package com.tcloud.core.app;

import android.app.Activity;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bootstrap.DeviceEnv;
import app.server.ServerConfig;
import app.service.ServiceHub;
import app.service.ServiceHubTest;
import core.Core;
import state.AppStateManager;

/**
 * Robolectric starts the app from its manifest (BaseApp.onCreate); this then starts, recreates
 * and stops one activity and prints what each part did. Run: mvn test -Dtest=AppStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartExample {

    static void foreground(String step) {
        System.out.println(step + ": foreground=" + AppStateManager.getInstance().isForeground());
    }

    @Test
    public void run() throws Exception {
        ServerConfig server = ServerConfig.getInstance();
        System.out.println("env " + Core.getEnv() + ", server " + (server.isHttps() ? "https" : "http") + "://"
                + server.getExtraUrl() + ":" + server.getExtraPort() + server.getExtraPath() + " (tcp port " + server.getTcpPort() + ")");
        System.out.println("DeviceEnv: platformReady=" + DeviceEnv.isPlatformReady + " genymotion=" + DeviceEnv.isGenymotion
                + " mainThreadId=" + DeviceEnv.mainThreadId + " labelRes=0x" + Integer.toHexString(DeviceEnv.appLabelRes)
                + " iconRes=" + DeviceEnv.appIconRes + " environmentFlag=" + DeviceEnv.environmentFlag);

        // Base must be registered with the hub's loader before startService can find it.
        ServiceHubTest.register(ServiceHubTest.Base.class);
        ServiceHub.getInstance().startService(ServiceHubTest.Base.class);
        foreground("started");

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        foreground("activity started");
        // Copies the current configuration and changes only orientation, so configurationChange
        // sees a real difference.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        foreground("activity recreated for a configuration change");
        controller.pause().stop();
        foreground("activity stopped");
        controller.destroy();

        // Waits for the hub's worker so the events it posted for Base, such as the logout, are in
        // the list before printing.
        ServiceHubTest.awaitWorker();
        System.out.println("service Base received: " + ServiceHubTest.events);
    }
}
