/*
 * Runs scans against the ARDF lab printer and checks the dialogs, files and button locking around
 * them. scanToCompletion clicks scan and records the progress dialog while it shows. It returns
 * that dialog's last message once a different dialog, the completion alert, is showing and the
 * scan and search buttons are enabled again. The other tests cover renaming of saved pages,
 * cancel, the alert for no printer, the alert for each error state forced through a system
 * property, and exit on a second back press.
 */
package com.drataro.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

import com.drataro.host.AndroidHost;
import com.drataro.scan.ScanSettingLocalDataModel;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ScanTest extends LabTestBase {
    /**
     * Saved scans are expected in DCIM/Scans on external storage, the path the completion alert
     * quotes.
     */
    private static final File ALBUM = new File(Environment.getExternalStorageDirectory(), "DCIM/Scans");

    private static String message(Dialog dialog) {
        return ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage().toString();
    }

    /**
     * Counts as unlocked only when both the scan button and the search button are enabled.
     */
    private static boolean unlocked(ScanActivity scan) {
        return scan.findViewById(R.id.scanButton).isEnabled() && scan.findViewById(R.id.searchImageButton).isEnabled();
    }

    /** Scans until the completion alert shows; gives the last text of the progress dialog. */
    private static String scanToCompletion(ScanActivity scan) {
        // A one-element array lets the lambda below keep the progress dialog it saw, since a
        // lambda can capture only effectively final locals.
        ProgressDialog[] progress = {null};
        scan.findViewById(R.id.scanButton).performClick();
        assertFalse(unlocked(scan));
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                progress[0] = (ProgressDialog) dialog;
            }
            // Done once a progress dialog has been seen and a later, different dialog is showing
            // with the buttons unlocked.
            return progress[0] != null && dialog != progress[0] && dialog.isShowing() && unlocked(scan);
        });
        assertFalse(progress[0].isShowing());
        assertEquals("Completed", ((ShadowAlertDialog) Shadow.extract(ShadowDialog.getLatestDialog())).getTitle().toString());
        assertEquals("The scan was saved in " + ALBUM.getAbsolutePath(), message(ShadowDialog.getLatestDialog()));
        return message(progress[0]);
    }

    @Test
    public void scanRenamesEachPageAndReportsProgress() throws Exception {
        ScanActivity scan = scanActivity(launchWith(lab("ardf_ip")));
        ALBUM.mkdirs();
        // An existing scan999.jpg together with a stored FileNum of 999 makes the next JPEG save
        // take the _1 suffix instead of overwriting the file.
        assertTrue(new File(ALBUM, "scan999.jpg").createNewFile());
        scan.getSharedPreferences(ScanSettingLocalDataModel.ConfigName, 0).edit().putInt("FileNum", 999).commit();

        assertEquals("Scanning… 100%", scanToCompletion(scan));
        assertTrue(new File(ALBUM, "scan999_1.jpg").exists());

        settings().setPaperSource(ScanSettingLocalDataModel.PaperSource.ARDF);
        settings().setImageFormat(ScanSettingLocalDataModel.ImageFormat.PDF);
        // ARDF with PDF reports six pages in the progress text and writes scan001.pdf through
        // scan006.pdf. The numbering starts at one rather than at the stored 999, and no files
        // starting with page are left in the album.
        assertEquals("Scanning… 100% (6 pages)", scanToCompletion(scan));
        for (int n = 1; n <= 6; n++) {
            assertTrue(new File(ALBUM, String.format("scan%03d.pdf", n)).exists());
        }
        assertEquals(0, ALBUM.list((dir, name) -> name.startsWith("page")).length);
    }

    @Test
    public void cancelClosesProgressWithoutCompletionAndUnlocks() throws Exception {
        ScanActivity scan = scanActivity(launchWith(lab("ardf_ip")));
        settings().setPaperSource(ScanSettingLocalDataModel.PaperSource.ADF);
        scan.findViewById(R.id.scanButton).performClick();
        // Cancel is pressed as soon as the progress dialog shows, with ADF as the source.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> unlocked(scan));
        // Waits 500 ms more so that a late completion alert would have time to appear; the
        // progress dialog must still be the latest dialog.
        AndroidHost.runUntil(() -> false, 500);
        assertFalse(progress.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == progress);
    }

    @Test
    public void scanningWithNoPrinterGivesNoDeviceAlert() {
        // Launching with no saved address leaves no printer, so scan is disabled. performClick
        // still runs the click listener, which gives the alert.
        ScanActivity scan = scanActivity(AndroidHost.launch());
        assertFalse(scan.findViewById(R.id.scanButton).isEnabled());
        scan.findViewById(R.id.scanButton).performClick();
        assertEquals("No device is selected.", message(ShadowAlertDialog.getLatestAlertDialog()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        scan.findViewById(R.id.previewButton).performClick();
        assertEquals("No device is selected.", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void deviceErrorStatesGiveTheirAlertsAndUnlock() throws Exception {
        ScanActivity scan = scanActivity(launchWith(lab("ardf_ip")));
        // Each row pairs a device state, forced through the scan.device.state property, with the
        // alert message that state must produce.
        String[][] alerts = {
                {"-1", "The scan failed."}, {"-2", "Could not connect to the scanner."},
                {"-3", "The operation timed out."}, {"-4", "Paper is jammed in the ADF."},
                {"-5", "The flatbed cover is open."}, {"-6", "The ADF cover is open."},
                {"-7", "There is no paper in the ADF."}, {"-8", "The device is busy."},
                {"-10", "There is not enough space."}};
        try {
            for (String[] alert : alerts) {
                System.setProperty("scan.device.state", alert[0]);
                Dialog before = ShadowDialog.getLatestDialog();
                scan.findViewById(R.id.scanButton).performClick();
                assertFalse(unlocked(scan));
                waitFor(() -> unlocked(scan) && ShadowDialog.getLatestDialog() != before
                        && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
                assertEquals(alert[1], message(ShadowDialog.getLatestDialog()));
                ShadowDialog.getLatestDialog().dismiss();
            }
        } finally {
            // Cleared in finally so that later tests scan without a forced state.
            System.clearProperty("scan.device.state");
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        ScanActivity scan = scanActivity(AndroidHost.launch());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a hint toast.
        assertTrue(scan.dispatchKeyEvent(back));
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());

        // A security manager that allows everything but turns System.exit into a SecurityException
        // records the exit status and keeps the test JVM running.
        SecurityManager previous = System.getSecurityManager();
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            scan.dispatchKeyEvent(back);
        } catch (SecurityException expected) {
            // the app ends its process here
        } finally {
            // The previous manager is restored even when the exit exception is caught.
            System.setSecurityManager(previous);
        }
        assertTrue(scan.isFinishing());
        // The second press finishes the activity and exits with status 0.
        assertEquals(0, exitStatus[0]);
    }
}
