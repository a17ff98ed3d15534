/*
 * Runs GtmsHelperManager end to end against a Robolectric activity and prints what it reports. The
 * two helper packages are installed into the activity's shadow package manager, and the shadow
 * application is set to answer the helper service bind with an empty stub. The run prints
 * availability and readiness, then fetches the service on a worker thread while the main looper is
 * idled so the connection can arrive. It ends by destroying the activity and printing how many
 * connections were unbound. GtmsHelperManagerTest reuses both static helpers.
 */
package com.dralero.chock.gtmshelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The library's start: an app's activity uses GtmsHelperManager under Robolectric, whose host
 * plays the helper app (its packages and its service), which is not part of the library.
 */
@RunWith(RobolectricTestRunner.class)
public class GtmsHelperExample {

    /**
     * Installs one bare PackageInfo per name, with only the package name set, so package lookups
     * by that name succeed.
     */
    static void installHelperApps(Activity activity, String... packageNames) {
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    /**
     * Maps the helper service intent, limited to the helper package, to the given component and
     * binder, so that a bind with an equal intent receives this binder. It returns the shadow
     * application so callers can inspect bound and unbound connections. Both callers register it
     * before creating the manager.
     */
    static ShadowApplication playHelperService(Activity activity, IBinder service) {
        ShadowApplication host = shadowOf(activity.getApplication());
        host.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.dralero.gtmshelper.GTMS_HELPER_SERVICE").setPackage("com.dralero.chock.gtmshelper"),
                new ComponentName("com.dralero.chock.gtmshelper", "GtmsHelperService"), service);
        return host;
    }

    @Test
    public void run() throws Exception {
        // Sends Robolectric log output, including the library's tagged logs, to standard output
        // beside the printed lines.
        ShadowLog.stream = System.out;
        // setup() drives the activity through create, start and resume before the manager uses it.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        installHelperApps(activity, "com.dralero.smartposservice", "com.dralero.chock.gtmshelper");
        // A stub with no overridden methods; it is only the binder the bind hands back.
        ShadowApplication host = playHelperService(activity, new AidlGtmsService.Stub() {});

        GtmsHelperManager manager = new GtmsHelperManager(activity);
        System.out.println("isAvilible(): " + manager.isAvilible());
        System.out.println("isReady(): " + manager.isReady());
        // getAidlGtmsService() waits, so it runs off the main thread, where the connection comes.
        FutureTask<AidlGtmsService> get = new FutureTask<>(manager::getAidlGtmsService);
        new Thread(get).start();
        // Runs the queued main-looper work, which is where the connection callback is delivered to
        // the waiting manager.
        shadowOf(Looper.getMainLooper()).idle();
        // Blocks until the worker thread's call returns.
        System.out.println("getAidlGtmsService(): " + get.get());
        System.out.println("isReady(): " + manager.isReady());
        controller.destroy();
        // The manager test expects exactly one connection here.
        System.out.println("destroyed; unbound: " + host.getUnboundServiceConnections().size());
    }
}
