/*
 * Stand-in for the mobile SDK (com.ricoh.mobilesdk), which no registry serves: a small working
 * replacement written from the app's calls. Writes a device info as the NDEF message of a touched
 * tag. The radio is a device: its stand-in writes the message into the touched tag's intent, so
 * that the same tag can be read back.
 */
package com.ricoh.mobilesdk;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;

public class NFCWriter implements NFCActivity.TagListener {
    public enum NFCWriterErrorCode {
        UNSUPPORTED_MOBILE,
        INVALID_MOBILE_SETTING
    }

    public interface NFCWriterHandler {
        void complete();

        void error(NFCWriterErrorCode errorCode);
    }

    private final NFCActivity activity;
    private DeviceInfo deviceInfo;
    private NFCWriterHandler handler;

    public NFCWriter(Activity activity) {
        this.activity = (NFCActivity) activity;
    }

    /** False where there is nothing to write, or the phone has no NFC adapter or it is off. */
    public boolean startWrite(DeviceInfo deviceInfo, NFCWriterHandler handler) {
        if (deviceInfo == null) {
            return false;
        }
        this.deviceInfo = deviceInfo;
        this.handler = handler;
        return activity.listen(this);
    }

    public void stopWrite() {
        handler = null;
        activity.stopListening(this);
    }

    @Override
    public void onTag(Intent tag) {
        NFCWriterHandler current = handler;
        if (current == null) {
            return;
        }
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {NFCActivity.toMessage(deviceInfo)});
        current.complete();
    }
}
