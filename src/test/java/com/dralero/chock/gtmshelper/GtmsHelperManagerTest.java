/*
 * Checks GtmsHelperManager against a Robolectric activity whose application answers the helper
 * service bind with an empty stub. Field initializers run for each test instance, so each test
 * gets its own activity, stub and shadow. The tests cover readiness once the main looper delivers
 * the connection, timeout and disconnect handling in getAidlGtmsService, unbinding tied to the
 * owning activity, and availability that depends on both helper packages.
 */
package com.dralero.chock.gtmshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class GtmsHelperManagerTest {
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    private final AidlGtmsService.Stub service = new AidlGtmsService.Stub() {};
    /**
     * Depends on activity, so it must stay after that field; initializers run in declaration
     * order.
     */
    private final ShadowApplication host = GtmsHelperExample.playHelperService(activity, service);

    @Test
    public void connectsAndGetsTheService() {
        GtmsHelperManager manager = new GtmsHelperManager(activity);
        // The connection arrives only when main-looper work runs, so the manager cannot be ready
        // straight after construction.
        assertFalse(manager.isReady());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isReady());
        assertSame(service, manager.getAidlGtmsService());
    }

    @Test
    public void getAidlGtmsServiceIsNullAfterTimeOutOrDisconnect() {
        GtmsHelperManager manager = new GtmsHelperManager(activity);
        // With no connection delivered, the wait should end empty after the 300 ms timeout, which
        // the elapsed-time check confirms.
        manager.TIME_OUT = 300;
        long start = System.currentTimeMillis();
        assertNull(manager.getAidlGtmsService());
        assertTrue(System.currentTimeMillis() - start >= 300);

        shadowOf(Looper.getMainLooper()).idle();
        // Simulates the service dropping. get(0) relies on the manager's bind being the only one
        // registered.
        host.getBoundServiceConnections().get(0).onServiceDisconnected(null);
        manager.TIME_OUT = 6000;
        start = System.currentTimeMillis();
        assertNull(manager.getAidlGtmsService());
        // A return well under the 6000 ms timeout shows the call does not wait out the full
        // timeout after a disconnect.
        assertTrue(System.currentTimeMillis() - start < 3000);
        assertFalse(manager.isReady());
    }

    @Test
    public void unbindsOnceWhenItsActivityIsDestroyed() {
        new GtmsHelperManager(activity);
        // Destroying a different activity must leave the manager bound; only its own activity's
        // destruction unbinds it, once.
        Robolectric.buildActivity(Activity.class).setup().destroy();
        assertTrue(host.getUnboundServiceConnections().isEmpty());
        controller.destroy();
        assertEquals(1, host.getUnboundServiceConnections().size());
    }

    @Test
    public void isAvilibleOnlyWithBothHelperAppsInstalled() {
        GtmsHelperManager manager = new GtmsHelperManager(activity);
        // One of the two packages alone is not enough.
        GtmsHelperExample.installHelperApps(activity, "com.dralero.smartposservice");
        assertFalse(manager.isAvilible());
        GtmsHelperExample.installHelperApps(activity, "com.dralero.chock.gtmshelper");
        assertTrue(manager.isAvilible());
    }
}
