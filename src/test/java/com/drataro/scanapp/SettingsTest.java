/*
 * Drives the scan settings screen end to end under Robolectric, with AndroidHost starting each
 * screen that the app asks for and handing results back to the screen that asked. Each row opens a
 * choices screen, and closing that screen passes the pick back to the settings screen. The test
 * checks that the offered choices and the rows change once ARDF is the source. It then checks that
 * the final settings decide the image size of the next scan.
 */
package com.drataro.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.drataro.host.AndroidHost;
import com.drataro.scan.ScanSettingLocalDataModel;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class SettingsTest extends LabTestBase {
    /**
     * Builds a fresh view for each adapter position with a null convertView, so the texts show the
     * adapter's current data in adapter order rather than what is laid out on screen.
     */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Opens a settings row; the choices screen picks one (or goes back with -1). */
    private static List<String> pick(ScanSettingActivity settings, int row, int choice) {
        ListView rows = settings.findViewById(R.id.listView);
        rows.performItemClick(null, row, row);
        // The row click starts the choices screen through the app, and startNext builds the
        // activity from the intent that was recorded.
        Activity choices = AndroidHost.startNext();
        // Read before choosing, so the caller gets the list the choices screen offered.
        List<String> offered = column(choices.findViewById(R.id.listView), R.id.listViewItemText);
        if (choice < 0) {
            choices.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            ListView list = choices.findViewById(R.id.listView);
            list.performItemClick(null, choice, choice);
        }
        // Both branches must end the choices screen, whether by a pick or by back.
        assertTrue(choices.isFinishing());
        // Hands the choices screen's result to the settings screen; without this call the row
        // texts would not change.
        AndroidHost.close(choices, settings);
        return offered;
    }

    @Test
    public void settingsFollowPrinterAndSourceAndReachTheNextScanJob() throws Exception {
        MainActivity main = launchWith(lab("ardf_ip"));
        ScanActivity scan = scanActivity(main);
        scan.findViewById(R.id.settingImageButton).performClick();
        ScanSettingActivity settings = (ScanSettingActivity) AndroidHost.startNext();
        ListView rows = settings.findViewById(R.id.listView);
        assertEquals(List.of("Source", "Colour mode", "Resolution", "Size", "Format"), column(rows, R.id.listViewItemTitle));
        assertEquals(List.of("Flatbed", "Gray Scale", "200 dpi"), column(rows, R.id.listViewItemText).subList(0, 3));

        // Row 3 is Size, and choice 3 of the four offered is A6.
        assertEquals(List.of("A4", "Letter", "A5", "A6"), pick(settings, 3, 3));
        assertEquals("A6", column(rows, R.id.listViewItemText).get(3));
        // Choosing ARDF (index 2) adds a Duplex row at index 4, which moves Format to index 5.
        assertEquals(List.of("Flatbed", "ADF", "ARDF"), pick(settings, 0, 2));
        assertEquals(List.of("Source", "Colour mode", "Resolution", "Size", "Duplex", "Format"), column(rows, R.id.listViewItemTitle));
        // With ARDF the fourth size offered is Legal instead of A6.
        assertEquals(List.of("A4", "Letter", "A5", "Legal"), pick(settings, 3, 3));
        // These picks set Full Color, 300 dpi, Portrait: Top to Bottom and JPEG. The last call
        // goes back with -1, so the resolution stays at 300 dpi.
        pick(settings, 1, 0);
        pick(settings, 2, 1);
        pick(settings, 4, 1);
        pick(settings, 5, 1);
        pick(settings, 2, -1);
        assertEquals(List.of("ARDF", "Full Color", "300 dpi", "Legal", "Portrait: Top to Bottom", "JPEG"), column(rows, R.id.listViewItemText));
        assertEquals(ScanSettingLocalDataModel.TwoSidedScan.PortraitTop2Bottom, settings().getTwoSidedOpt());

        settings.findViewById(R.id.topLeftImageButton).performClick();
        AndroidHost.close(settings, scan);
        assertFalse(scan.findViewById(R.id.previewButton).isEnabled());
        scan.findViewById(R.id.scanButton).performClick();
        File first = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Scans/scan001.jpg");
        waitFor(() -> scan.findViewById(R.id.scanButton).isEnabled() && first.exists());
        try (Scanner header = new Scanner(new FileInputStream(first))) {
            assertEquals("P6", header.next());
            // Legal is 215.9 by 355.6 mm, that is 8.5 by 14 inches, so at 300 dpi the header must
            // give 2550 by 4200 pixels.
            assertEquals(Math.round(215.9 / 25.4 * 300), header.nextInt());
            assertEquals(Math.round(355.6 / 25.4 * 300), header.nextInt());
        }
    }
}
