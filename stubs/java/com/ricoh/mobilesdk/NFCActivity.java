/*
 * Stand-in for the mobile SDK (com.ricoh.mobilesdk), which no registry serves: a small working
 * replacement written from the app's calls. A touched tag reaches the activity in front as the
 * intent that Android delivers to it, with the tag's NDEF messages; the started reader or writer
 * takes it.
 */
package com.ricoh.mobilesdk;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import java.nio.charset.StandardCharsets;

public abstract class NFCActivity extends Activity {
    static final String MIME_TYPE = "application/vnd.com.ricoh.mobilesdk.device";

    interface TagListener {
        void onTag(Intent tag);
    }

    TagListener tagListener;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (tagListener != null) {
            tagListener.onTag(intent);
        }
    }

    /** Takes the touched tags for this listener; false where the phone has no NFC adapter or it is off. */
    boolean listen(TagListener listener) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        tagListener = listener;
        return true;
    }

    void stopListening(TagListener listener) {
        if (tagListener == listener) {
            tagListener = null;
        }
    }

    static NdefMessage toMessage(DeviceInfo deviceInfo) {
        return new NdefMessage(NdefRecord.createMime(MIME_TYPE, deviceInfo.toPayload().getBytes(StandardCharsets.UTF_8)));
    }
}
