/*
 * The app's start, as the README runs it: MainActivity under Robolectric inside the network lab,
 * then each activity that the app starts, in turn; it prints the screen in front after each has
 * had a few seconds to work, then stops.
 */
package com.drataro.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final long SETTLE_MS = 4000;

    @Test
    public void start() {
        Activity front = AndroidHost.launch();
        while (front != null) {
            AndroidHost.runUntil(() -> false, SETTLE_MS);
            System.out.println(AndroidHost.screen(front));
            front = AndroidHost.startNext();
        }
        AndroidHost.endProcess();
    }
}
