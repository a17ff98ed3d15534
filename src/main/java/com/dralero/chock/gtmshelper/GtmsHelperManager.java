/*
 * Binds to a helper service in another package when constructed, and tracks the connection in a
 * three-state flag that callers can read or wait on. The constructor registers lifecycle callbacks
 * and starts the bind. The ServiceConnection callbacks store the binder proxy and set the flag.
 * getAidlGtmsService blocks its caller until the flag changes or the timeout passes. When the
 * constructing activity is destroyed, the lifecycle callback unbinds and unregisters. isAvilible
 * separately checks that two packages are installed.
 */
package com.dralero.chock.gtmshelper;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

public class GtmsHelperManager {
    /**
     * Milliseconds; it is read on every poll, so changing it also affects a wait already in
     * progress.
     */
    public long TIME_OUT = 6 * 1000;
    private Activity mActivity;

    public GtmsHelperManager(Activity activity) {
        this.mActivity = activity;
        Application application = this.mActivity.getApplication();
        // Registered before binding so that the destroy callback can undo the bind for this
        // activity.
        application.registerActivityLifecycleCallbacks(this.mLifecycle);

        Intent intent = new Intent();
        intent.setPackage("com.dralero.chock.gtmshelper");
        intent.setAction("com.dralero.gtmshelper.GTMS_HELPER_SERVICE");
        // BIND_AUTO_CREATE starts the service if needed, and the result arrives later through conn
        // on the main thread. Until then serviceReady stays 0, so call getAidlGtmsService from a
        // background thread.
        activity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    public boolean isAvilible() {
        // True only if both packages are installed; if either is missing it returns false.
        if (isAppExist(this.mActivity, "com.dralero.smartposservice")
                && isAppExist(this.mActivity, "com.dralero.chock.gtmshelper")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * whether the helper service is connected
     *
     * @return boolean
     */
    public boolean isReady() {
        // Both 0 (still pending) and -1 (disconnected) give false.
        return serviceReady == 1;
    }

    /**
     * wait up to TIME_OUT for the helper service to connect
     *
     * @return gtmsService, or null if it is not connected
     */
    public AidlGtmsService getAidlGtmsService() {
        long start = System.currentTimeMillis();
        // Polls every 100 ms until the state leaves 0 (connected or disconnected) or TIME_OUT
        // passes or the thread is interrupted. With 6000 ms that is about 60 polls, and it may
        // overshoot by one sleep.
        while (serviceReady == 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt status that sleep cleared, so the caller can still see
                // the interruption.
                Thread.currentThread().interrupt();
                break;
            }
            if (System.currentTimeMillis() - start > TIME_OUT) {
                break;
            }
        }
        // After a timeout the state may still be 0, giving null; after a disconnect (-1) it also
        // gives null, even though gtmsService still holds the old proxy.
        return (serviceReady == 1) ? gtmsService : null;
    }

    /**
     * 0: not yet connected, 1: connected, -1: disconnected
     */
    private volatile int serviceReady = 0;
    private AidlGtmsService gtmsService;
    /**
     * define service connection
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.info("GtmsHelperManager.onServiceConnected");
            gtmsService = AidlGtmsService.Stub.asInterface(service);
            // Written after gtmsService, so the volatile write publishes the proxy to any thread
            // that then reads 1.
            serviceReady = 1;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.info("GtmsHelperManager.onServiceDisconnected");
            // Ends any pending wait with null; a later onServiceConnected sets it back to 1.
            serviceReady = -1;
        }

    };

    Application.ActivityLifecycleCallbacks mLifecycle = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the activity given to the constructor triggers cleanup; other activities of the
            // application are ignored.
            if (activity == mActivity) {
                if (conn != null) {
                    activity.unbindService(conn);
                    // Nulled so the service cannot be unbound twice.
                    conn = null;
                }
                activity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycle);
                mActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }
    };

    /**
     * app is exist or not
     *
     * @param context
     * @param pkgName
     * @return
     */
    public boolean isAppExist(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for basic package info; the list is scanned for an exact package-name match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pkgName.equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }
}
