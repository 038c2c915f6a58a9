/*
 * Checks the About tab, the second of the tab host. With the DADF lab printer selected, it shows
 * the version text and a visible link button whose click starts a view intent. With the ARDF
 * printer selected, that button is gone.
 */
package com.drataro.scanapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.drataro.host.AndroidHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AboutTest extends LabTestBase {
    private static View about(String address) throws Exception {
        MainActivity main = launchWith(address);
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(1);
        return tab(main, 1);
    }

    @Test
    public void aboutShowsVersionAndLinkOnlyForNamedModel() throws Exception {
        View about = about(lab("dadf_ip"));
        assertEquals("Scan App v1.0", text(about, R.id.versionTextView));
        View link = about.findViewById(R.id.netRicohButton);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.printer-portal.example", browser.getDataString());

        // Ends the first app process so that the second launch saves and waits for the other
        // address from a fresh start.
        AndroidHost.endProcess();
        assertEquals(View.GONE, about(lab("ardf_ip")).findViewById(R.id.netRicohButton).getVisibility());
    }
}
