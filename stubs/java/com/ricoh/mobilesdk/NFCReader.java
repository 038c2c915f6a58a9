/*
 * Stand-in for the mobile SDK (com.ricoh.mobilesdk), which no registry serves: a small working
 * replacement written from the app's calls. Reads the device info from the NDEF message of a
 * touched tag.
 */
package com.ricoh.mobilesdk;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;

public class NFCReader extends DeviceInfoReader implements NFCActivity.TagListener {
    private final NFCActivity activity;

    public NFCReader(Activity activity) {
        this.activity = (NFCActivity) activity;
    }

    /** False where the phone has no NFC adapter or it is off. */
    public boolean startScan(DeviceInfoReaderHandler handler) {
        this.handler = handler;
        return activity.listen(this);
    }

    public void stopScan() {
        handler = null;
        activity.stopListening(this);
    }

    @Override
    public void onTag(Intent tag) {
        Parcelable[] messages = tag.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        String payload = "";
        if (messages != null && messages.length > 0) {
            NdefRecord record = ((NdefMessage) messages[0]).getRecords()[0];
            if (NFCActivity.MIME_TYPE.equals(record.toMimeType())) {
                payload = new String(record.getPayload(), StandardCharsets.UTF_8);
            }
        }
        read(payload);
    }
}
