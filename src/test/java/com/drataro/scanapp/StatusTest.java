/*
 * Follows the scan tab while a spare printer process stops and starts again. It expects the tab to
 * show "No printer" with its buttons locked, then the printer's title with them unlocked. Timer
 * threads that appear after a snapshot taken at the start stand for the tab's pings. Closing the
 * main activity must end them.
 */
package com.drataro.scanapp;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drataro.host.AndroidHost;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class StatusTest extends LabTestBase {
    /**
     * Upper bound for runUntil to see the tab give up on a printer that stopped.
     */
    private static final long TWO_MISSED_PINGS_MS = 25000;

    /**
     * True only when the title matches and the scan, preview and settings buttons all have the
     * given enabled state.
     */
    private static boolean shows(View scan, String title, boolean unlocked) {
        return title.equals(text(scan, R.id.topTextView))
                && scan.findViewById(R.id.scanButton).isEnabled() == unlocked
                && scan.findViewById(R.id.previewButton).isEnabled() == unlocked
                && scan.findViewById(R.id.settingImageButton).isEnabled() == unlocked;
    }

    /**
     * java.util.Timer names its threads "Timer-" plus a number. Only such threads that are missing
     * from the snapshot count.
     */
    private static boolean timerRuns(Set<Thread> before) {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().startsWith("Timer-") && !before.contains(thread));
    }

    @Test
    public void scanTabFollowsPrinterThatGoesAwayAndComesBack() throws Exception {
        String title = lab("ardf_model") + "-" + lab("spare_ip");
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Process printer = startSparePrinter();
        try {
            MainActivity main = launchWith(lab("spare_ip"));
            View scan = tab(main, 0);
            waitFor(() -> shows(scan, title, true));

            printer.destroy();
            // Waiting for the process to end makes sure the printer is really gone before the
            // timed wait starts.
            printer.waitFor();
            // runUntil gives false when the time is up, so the test fails if the tab is not locked
            // within 25 seconds.
            assertTrue(AndroidHost.runUntil(() -> shows(scan, "No printer", false), TWO_MISSED_PINGS_MS));

            // Reassigned so that the finally block ends this second process.
            printer = startSparePrinter();
            waitFor(() -> shows(scan, title, true));

            // The app's screens end, and with them the Scan tab's pings.
            assertTrue(timerRuns(before));
            // The caller is null, so no result is delivered; this only pauses, stops and destroys
            // the main activity.
            AndroidHost.close(main, null);
            waitFor(() -> !timerRuns(before));
        } finally {
            printer.destroy();
        }
    }
}
