/*
 * Checks that the three LogUtils levels write under the GTMS_HELPER tag and that setting out to
 * false silences them.
 */
package com.dralero.chock.gtmshelper;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    @Test
    public void logsUnderItsTagUnlessOutIsFalse() {
        LogUtils.info("i");
        LogUtils.debug("d");
        LogUtils.error("e");
        // out is static, so the finally block restores it even if a call throws, keeping later
        // tests logging.
        LogUtils.out = false;
        try {
            LogUtils.info("off");
            LogUtils.debug("off");
            LogUtils.error("off");
        } finally {
            LogUtils.out = true;
        }
        List<String> logs = ShadowLog.getLogsForTag("GTMS_HELPER").stream()
                .map(item -> item.type + item.msg).collect(Collectors.toList());
        // type is the int priority, so each entry reads as the priority digits followed by the
        // message, in call order.
        assertEquals(List.of(Log.INFO + "i", Log.DEBUG + "d", Log.ERROR + "e"), logs);
    }
}
