/*
 * Exercises the printer list. The first test waits for a search to list both lab printers and
 * checks that a refresh empties the list before it fills again. It then taps the DADF entry and
 * checks that the list closes, the scan tab's title shows model and address, the address is
 * written to ipaddress.ini, and a fresh launch picks it up. The second test adds by address. OK
 * stays disabled until text is typed, and an address with nothing answering gives a not-found
 * alert whose OK reopens the entry dialog with the same text. A reachable address then closes the
 * list and selects that printer.
 */
package com.drataro.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drataro.host.AndroidHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;
import java.util.Scanner;

public class PrinterListTest extends LabTestBase {
    /**
     * Builds the row view for a position through the adapter and reads one of its text views, so
     * the row need not be laid out on screen.
     */
    private static String item(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Searches the rows in order by their address text and returns -1 when the address is absent,
     * which the waits treat as not found yet.
     */
    private static int position(ListView list, String address) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item(list, i, R.id.listViewItemText).equals(address)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void searchShowsBothPrintersAndTappingOneSelectsAndSavesIt() throws Exception {
        MainActivity main = AndroidHost.launch();
        PrinterListActivity printers = (PrinterListActivity) AndroidHost.startNext();
        ListView list = printers.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && position(list, lab("ardf_ip")) >= 0 && position(list, lab("dadf_ip")) >= 0);
        assertEquals(lab("dadf_model"), item(list, position(list, lab("dadf_ip")), R.id.listViewItemTitle));

        printers.findViewById(R.id.topRightImageButton).performClick();
        // Either no adapter or an empty one counts as cleared right after the refresh click.
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
        waitFor(() -> list.getAdapter() != null && position(list, lab("ardf_ip")) >= 0 && position(list, lab("dadf_ip")) >= 0);

        int dadf = position(list, lab("dadf_ip"));
        // The click goes through the list's item listener with the DADF row's own view, position
        // and id.
        list.performItemClick(list.getAdapter().getView(dadf, null, list), dadf, dadf);
        assertTrue(printers.isFinishing());
        waitFor(() -> title("dadf").equals(text(tab(main, 0), R.id.topTextView)));
        try (Scanner saved = new Scanner(new FileInputStream(RuntimeEnvironment.getApplication().getFileStreamPath("ipaddress.ini")))) {
            assertEquals(lab("dadf_ip"), saved.next());
        }
        AndroidHost.close(printers, null);

        // This launch writes no address itself, so it must restore the DADF printer from the file
        // saved above.
        MainActivity again = AndroidHost.launch();
        waitFor(() -> title("dadf").equals(text(tab(again, 0), R.id.topTextView)));
    }

    @Test
    public void addByAddressSelectsAnAnsweringPrinterAndRetriesAfterNotFound() {
        MainActivity main = AndroidHost.launch();
        PrinterListActivity printers = (PrinterListActivity) AndroidHost.startNext();

        printers.findViewById(R.id.addListTextView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // OK starts disabled because the address field is empty.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        EditText field = dialog.findViewById(R.id.editText4);
        field.setText(lab("spare_ip"));
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for a dialog other than the entry dialog to show, which is the not-found alert.
        waitFor(() -> {
            AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            return alert != dialog && alert.isShowing();
        });
        AlertDialog notFound = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("The printer was not found.", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(notFound)).getMessage().toString());
        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets queued work run for 100 ms with a condition that never holds, so that the entry
        // dialog can reappear.
        AndroidHost.runUntil(() -> false, 100);

        AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText again = retry.findViewById(R.id.editText4);
        assertEquals(lab("spare_ip"), again.getText().toString());
        again.setText(lab("ardf_ip"));
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A printer that answers makes the list finish and puts its model and address in the scan
        // tab title.
        waitFor(() -> printers.isFinishing() && title("ardf").equals(text(tab(main, 0), R.id.topTextView)));
    }
}
