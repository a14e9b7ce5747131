/*
 * Tests that HeartbitCheckService closes the app once it has been in the background for over a
 * minute and leaves it open in the foreground. appIs fakes the ActivityManager process list with
 * one process for this package at a given importance. The service's saveTime is moved 61 seconds
 * back so that its first look already counts as a minute. Each test then waits until MainActivity
 * finishes or about seven seconds pass.
 */
package com.bravanex.irukey.doosan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.List;

/** HeartbitCheckService looks every 5 seconds; its clock is set back to stand for the minute. */
public class WatchdogTest extends AppTestBase {

    private HeartbitCheckService startWatchdogAMinuteAgo() throws Exception {
        HeartbitCheckService service = Robolectric.buildService(HeartbitCheckService.class).create().get();
        // The private saveTime field is set by reflection; 61000 ms is just over a minute before
        // now.
        Field saveTime = HeartbitCheckService.class.getDeclaredField("saveTime");
        saveTime.setAccessible(true);
        saveTime.set(service, System.currentTimeMillis() - 61000L);
        // buildService().create() does not deliver a start, so onStartCommand is called directly.
        service.onStartCommand(null, 0, 1);
        return service;
    }

    private void appIs(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        process.importance = importance;
        // The service reads importance from this list, so only this one process is seen.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    private static void waitForOneLook(MainActivity main) throws Exception {
        // Up to 70 rounds of 100 ms, longer than the five-second look, and it stops early once the
        // activity finishes.
        for (int i = 0; i < 70 && !main.isFinishing(); i++) Thread.sleep(100);
    }

    @Test
    public void closesTheAppAfterAMinuteInTheBackground() throws Exception {
        MainActivity main = openList();
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        startWatchdogAMinuteAgo();
        waitForOneLook(main);
        assertTrue(main.isFinishing());
        // In the background case the process is also killed, not just the activity finished.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void keepsTheAppInTheForeground() throws Exception {
        MainActivity main = openList();
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        HeartbitCheckService service = startWatchdogAMinuteAgo();
        waitForOneLook(main);
        assertFalse(main.isFinishing());
        Field stopped = HeartbitCheckService.class.getDeclaredField("flagStoped");
        stopped.setAccessible(true);
        // flagStoped is set to true after the assertions, and nothing in the test depends on it.
        stopped.set(service, true);
    }
}
