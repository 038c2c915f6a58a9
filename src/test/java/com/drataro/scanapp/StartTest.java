/*
 * Checks three ways the app can start: with no saved printer, with a saved printer that answers,
 * and with a saved printer that does not answer. The first case expects the app to open the
 * printer list by itself, in a mode that back cannot leave. The second expects the scan tab to
 * show the printer and no other screen to start. The third expects the saved printer to be
 * dropped.
 */
package com.drataro.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.drataro.host.AndroidHost;

import org.junit.Test;

public class StartTest extends LabTestBase {
    @Test
    public void firstStartShowsTabsAndOpensPrinterListInFirstRunMode() {
        MainActivity main = AndroidHost.launch();
        TabHost tabs = main.findViewById(R.id.tabHost);
        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertEquals("Scan", ((TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tabWidgetTextView)).getText().toString());
        assertEquals("About", ((TextView) tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tabWidgetTextView)).getText().toString());
        assertEquals(0, tabs.getCurrentTab());
        assertEquals("No printer", text(tab(main, 0), R.id.topTextView));

        // On a first start the app starts the printer list on its own, so startNext finds it.
        Activity list = AndroidHost.startNext();
        assertTrue(list instanceof PrinterListActivity);
        assertEquals(View.GONE, list.findViewById(R.id.topLeftImageButton).getVisibility());
        // Back returns true, so the key is consumed, and the list stays open because first-run
        // mode cannot be left this way.
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(!list.isFinishing());
    }

    @Test
    public void startWithSavedPrinterShowsItsModelAndAddress() throws Exception {
        MainActivity main = launchWith(lab("ardf_ip"));
        waitFor(() -> title("ardf").equals(text(tab(main, 0), R.id.topTextView)));
        // Null means the app started no other activity, so a saved printer that answers skips the
        // printer list.
        assertNull(AndroidHost.startNext());
    }

    @Test
    public void savedPrinterThatDoesNotAnswerLeavesNoPrinter() throws Exception {
        // Saved before launch, so the app tries this address at start.
        saveAddress(lab("spare_ip"));
        MainActivity main = AndroidHost.launch();
        // The condition never holds, so this only runs the main looper for 4 seconds and gives the
        // app time to give up on the printer.
        AndroidHost.runUntil(() -> false, 4000);
        assertEquals("", MainActivity.getCurrentPrinterIP());
        assertEquals("No printer", text(tab(main, 0), R.id.topTextView));
    }
}
