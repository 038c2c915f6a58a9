/*
 * Drives the network layer against the lab's ARDF printer. The first test adds that printer by
 * address through the printer list dialog and waits for its status record to reach ReverseData. It
 * then checks that the firmware query fills the current printer, and that job and command sends
 * succeed to the printer but fail to the app's own lab address. The second test works on
 * ReverseData's status buffer directly, to pin how an 0xFF status reading is held back.
 */
package com.drataro.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.drataro.host.AndroidHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NetworkTest extends LabTestBase {
    @Test
    public void selectedPrinterFillsStatusRecordAndAnswersProtocolCalls() {
        // Reset before launch so that the wait below is met only by the record this printer sends.
        ReverseData.reset_tagREVERSENORMAL();
        AndroidHost.launch();
        PrinterListActivity printers = (PrinterListActivity) AndroidHost.startNext();
        printers.findViewById(R.id.addListTextView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText4)).setText(lab("ardf_ip"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The stand-in printer's own status record.
        waitFor(() -> ReverseData.getModelName() == 0x2A);
        assertEquals(0x03, ReverseData.getPrinterStatus());
        assertEquals(0x01, ReverseData.getPrinterSubStatus());
        assertEquals(1, ReverseData.getMarketType());
        assertEquals(0x04, ReverseData.getMPTrayPaperSize());
        assertEquals(0x04, ReverseData.getTray1PaperSize());
        assertEquals(0x02, ReverseData.getMPTrayPaperType());
        assertEquals(0x02, ReverseData.getTray1PaperType());
        assertEquals(0x05, ReverseData.getKTonerStatus());

        assertTrue(Network.getFWInfo(lab("ardf_ip"), "NETC", new byte[64]));
        assertEquals(lab("ardf_fw"), MainActivity.currentPrinter.VERSION);
        assertEquals("1", MainActivity.currentPrinter.VSTATUS);
        assertEquals(lab("ardf_model"), MainActivity.currentPrinter.MODEL);

        byte[] job = new byte[300];
        assertTrue(Network.sendJob(lab("ardf_ip"), job));
        assertTrue(Network.sendCommand(lab("ardf_ip"), job));
        assertFalse(Network.sendJob(lab("app_ip"), job));
        assertFalse(Network.sendCommand(lab("app_ip"), job));
    }

    @Test
    public void emptyStatusReadingIsIgnoredUntilItsFourthTime() {
        // Byte 36 of the buffer is the one getPrinterStatus reads, as these assertions show.
        ReverseData.tagREVERSENORMAL[36] = 0x03;
        assertEquals(0x03, ReverseData.getPrinterStatus());
        ReverseData.tagREVERSENORMAL[36] = (byte) 0xFF;
        for (int reading = 1; reading <= 3; reading++) {
            assertEquals(0x03, ReverseData.getPrinterStatus());
        }
        // The fourth 0xFF reading in a row is passed through, while the three before it returned
        // the last good value, 0x03.
        assertEquals((byte) 0xFF, ReverseData.getPrinterStatus());
        ReverseData.tagREVERSENORMAL[36] = 0x00;
        // A following 0x00 reading still gives the held 0xFF.
        assertEquals((byte) 0xFF, ReverseData.getPrinterStatus());
    }
}
