package com.drataro.scanapp;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drataro.host.AndroidHost;

import org.junit.Test;

public class StatusTest extends LabTestBase {
    private static final long TWO_MISSED_PINGS_MS = 25000;

    private static boolean shows(View scan, String title, boolean unlocked) {
        return title.equals(text(scan, R.id.topTextView))
                && scan.findViewById(R.id.scanButton).isEnabled() == unlocked
                && scan.findViewById(R.id.previewButton).isEnabled() == unlocked
                && scan.findViewById(R.id.settingImageButton).isEnabled() == unlocked;
    }

    @Test
    public void scanTabFollowsPrinterThatGoesAwayAndComesBack() throws Exception {
        String title = lab("ardf_model") + "-" + lab("spare_ip");
        Process printer = startSparePrinter();
        try {
            MainActivity main = launchWith(lab("spare_ip"));
            View scan = tab(main, 0);
            waitFor(() -> shows(scan, title, true));

            printer.destroy();
            printer.waitFor();
            assertTrue(AndroidHost.runUntil(() -> shows(scan, "No printer", false), TWO_MISSED_PINGS_MS));

            printer = startSparePrinter();
            waitFor(() -> shows(scan, title, true));
        } finally {
            printer.destroy();
        }
    }
}
