package com.dralero.chock.gtmshelper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GtmsHelperManagerTest {
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();

    @Test
    public void isAvilibleOnlyWithBothHelperAppsInstalled() {
        GtmsHelperManager manager = new GtmsHelperManager(activity);
        GtmsHelperExample.installHelperApps(activity, "com.dralero.smartposservice");
        assertFalse(manager.isAvilible());
        GtmsHelperExample.installHelperApps(activity, "com.dralero.chock.gtmshelper");
        assertTrue(manager.isAvilible());
    }
}
