/*
 * Covers adding a printer from a QR code or an NFC tag, and writing a tag from a form. The helpers
 * switch camera and NFC features on the shadow package manager and NFC adapter, and build
 * discovery intents carrying one MIME record. Each add test checks the alert for missing or
 * disabled hardware, then a read that fails with a toast, then a payload whose LOCAL_NETWORK line
 * names a lab printer, which the printer list selects. The write test fills the form, writes a
 * tag, and reads it back through both the QR and NFC paths.
 */
package com.drataro.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.drataro.host.AndroidHost;
import com.ricoh.mobilesdk.ConnectionInfo;
import com.ricoh.mobilesdk.QRCamera;
import com.ricoh.mobilesdk.WiFiInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class QrNfcTest extends LabTestBase {
    /**
     * The MIME type given to the single record of each tag built below.
     */
    private static final String MIME_TYPE = "application/vnd.com.ricoh.mobilesdk.device";

    private static void feature(String name, boolean present) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(name, present);
    }

    /**
     * The feature flag and the hardware shadow are set together. The enabled state is touched only
     * when hardware is present, since the default adapter is asked for only in that case.
     */
    private static void nfc(boolean present, boolean on) {
        feature(PackageManager.FEATURE_NFC, present);
        ShadowNfcAdapter.setNfcHardwareExists(present);
        if (present) {
            shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(on);
        }
    }

    /**
     * A null payload gives a discovery intent with no NDEF messages, which the app reports as an
     * unreadable tag.
     */
    private static Intent tag(String payload) {
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        if (payload != null) {
            NdefRecord record = NdefRecord.createMime(MIME_TYPE, payload.getBytes(StandardCharsets.UTF_8));
            tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(record)});
        }
        return tag;
    }

    /**
     * Asserts the latest dialog is still showing before reading its message, so an alert that was
     * already dismissed cannot pass.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage().toString();
    }

    private static PrinterListActivity printerList() {
        AndroidHost.launch();
        return (PrinterListActivity) AndroidHost.startNext();
    }

    /** Hands the read result to the printer list, which selects the printer. */
    private static void selects(Activity reader, PrinterListActivity printers, String printer) {
        // The reader must have finished on its own. Closing it hands its result to the printer
        // list, and the wait then compares model and address with the lab's title for that
        // printer.
        assertTrue(reader.isFinishing());
        AndroidHost.close(reader, printers);
        waitFor(() -> printers.isFinishing() && title(printer).equals(MainActivity.currentPrinter.MODEL + "-" + MainActivity.currentPrinter.IP));
    }

    @Test
    public void addByQrCodeSelectsItsPrinter() {
        // Without any camera feature, the QR entry shows an alert instead of a working reader.
        feature(PackageManager.FEATURE_CAMERA_ANY, false);
        PrinterListActivity printers = printerList();
        printers.findViewById(R.id.addQRTextView).performClick();
        AndroidHost.startNext();
        assertEquals("The camera cannot be used on this phone.", dialogMessage());

        feature(PackageManager.FEATURE_CAMERA_ANY, true);
        printers.findViewById(R.id.addQRTextView).performClick();
        Activity reader = AndroidHost.startNext();
        // A code that is not a device payload gives the failure toast and finishes the reader.
        assertTrue(QRCamera.show("not a device code"));
        assertEquals("The QR code could not be read.", ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
        AndroidHost.close(reader, printers);

        printers.findViewById(R.id.addQRTextView).performClick();
        reader = AndroidHost.startNext();
        // The DEVICE_DIRECT line names another address, yet the DADF printer from the
        // LOCAL_NETWORK line is the one selected.
        assertTrue(QRCamera.show("MFP\nDEVICE_DIRECT\t198.18.0.250\tnet\tNONE\t\nLOCAL_NETWORK\t" + lab("dadf_ip")));
        selects(reader, printers, "dadf");
    }

    @Test
    public void addByNfcTagSelectsItsPrinter() {
        // Three NFC states are walked in order: no hardware, hardware turned off, and hardware
        // turned on.
        nfc(false, false);
        PrinterListActivity printers = printerList();
        printers.findViewById(R.id.addNFCTextView).performClick();
        AndroidHost.startNext();
        assertEquals("NFC cannot be used on this phone.", dialogMessage());

        nfc(true, false);
        printers.findViewById(R.id.addNFCTextView).performClick();
        AndroidHost.startNext();
        assertEquals("NFC is turned off. Turn it on in the settings.", dialogMessage());

        nfc(true, true);
        printers.findViewById(R.id.addNFCTextView).performClick();
        Activity reader = AndroidHost.startNext();
        // A tag with no NDEF messages gives the failure toast.
        AndroidHost.deliver(reader, tag(null));
        assertEquals("The NFC tag could not be read.", ShadowToast.getTextOfLatestToast());
        AndroidHost.close(reader, printers);

        printers.findViewById(R.id.addNFCTextView).performClick();
        reader = AndroidHost.startNext();
        AndroidHost.deliver(reader, tag("MFP\nLOCAL_NETWORK\t" + lab("ardf_ip")));
        selects(reader, printers, "ardf");
    }

    @Test
    public void writeTagFromFormAndReadItBack() throws Exception {
        nfc(true, true);
        feature(PackageManager.FEATURE_CAMERA_ANY, true);
        // With the ARDF printer selected, the form fills its SSID field from that printer; the
        // wait below covers the time this takes.
        ScanActivity scan = scanActivity(launchWith(lab("ardf_ip")));
        scan.findViewById(R.id.searchImageButton).performClick();
        PrinterListActivity printers = (PrinterListActivity) AndroidHost.startNext();
        printers.findViewById(R.id.writeNFCTextView).performClick();
        InputQRInfoActivity form = (InputQRInfoActivity) AndroidHost.startNext();

        EditText host = form.findViewById(R.id.text_local_host_name);
        EditText ssid = form.findViewById(R.id.text_direct_ssid);
        EditText password = form.findViewById(R.id.text_direct_password);
        Spinner encryption = form.findViewById(R.id.spinner_direct_encryption_type);
        ToggleButton direct = form.findViewById(R.id.switch_enable_direct);
        waitFor(() -> lab("ardf_ssid").equals(ssid.getText().toString()));
        // The direct fields stay locked until the direct toggle is switched on.
        assertFalse(ssid.isEnabled());
        direct.performClick();
        assertTrue(ssid.isEnabled() && password.isEnabled() && encryption.isEnabled());

        // Writing while the host field is still empty gives the same failure toast as an
        // unreadable tag.
        form.findViewById(R.id.button_write_to_tag).performClick();
        assertEquals("The NFC tag could not be read.", ShadowToast.getTextOfLatestToast());

        host.setText(lab("ardf_ip"));
        // Spinner position 2 is read back as WPA encryption at the end of the test.
        encryption.setSelection(2);
        password.setText("secret");
        form.findViewById(R.id.button_write_to_tag).performClick();
        // The writer activity starts asynchronously, so the test waits until one is queued before
        // taking it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity writer = AndroidHost.startNext();
        // The same intent is delivered to the NFC reader further down, and that read finds the
        // values written here rather than those from the QR code read in between.
        Intent tag = tag(null);
        AndroidHost.deliver(writer, tag);
        assertEquals("Write completed", ShadowToast.getTextOfLatestToast());
        assertTrue(writer.isFinishing());
        AndroidHost.close(writer, null);

        form.findViewById(R.id.topQRButton).performClick();
        Activity camera = AndroidHost.startNext();
        // The %20 in the SSID is decoded to a space, WEP selects spinner position 1, and the
        // DEVICE_DIRECT line turns the direct toggle on.
        QRCamera.show("MFP\nDEVICE_DIRECT\tdirect.example\tMy%20Net\tWEP\tpw");
        AndroidHost.close(camera, form);
        assertEquals("direct.example", host.getText().toString());
        assertEquals("My Net", ssid.getText().toString());
        assertEquals(1, encryption.getSelectedItemPosition());
        assertTrue(direct.isChecked());

        form.findViewById(R.id.topNFCButton).performClick();
        Activity reader = AndroidHost.startNext();
        AndroidHost.deliver(reader, tag);
        AndroidHost.close(reader, form);
        // Reading the written tag replaces the QR values: the host is the ARDF address again, the
        // direct toggle is off, and the SSID field is locked.
        assertEquals(lab("ardf_ip"), host.getText().toString());
        assertFalse(direct.isChecked());
        assertFalse(ssid.isEnabled());

        // The read leaves two connection entries on the shared device info. The second entry
        // carries the direct host, SSID, WPA encryption and password written from the form.
        List<ConnectionInfo> read = MainActivity.mDeviceInfo.getConnectionInfoList();
        assertEquals(2, read.size());
        assertEquals(ConnectionInfo.ConnectionType.DEVICE_DIRECT, read.get(1).getConnectionType());
        assertEquals(lab("ardf_ip"), read.get(1).getNetwork().getHostName());
        WiFiInfo wifi = read.get(1).getWiFi();
        assertEquals(lab("ardf_ssid"), wifi.getSSID());
        assertEquals(WiFiInfo.WiFiEncryptionType.WPA, wifi.getEncryptionType());
        assertEquals("secret", wifi.getPassword());
    }
}
