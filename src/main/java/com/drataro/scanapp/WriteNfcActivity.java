/*
 * While in the foreground, writes MainActivity.mDeviceInfo to an NFC tag through NFCWriter.
 * onCreate makes the writer, onResume starts a write with a result handler, and onPause stops it,
 * so writing runs only between resume and pause. If the write cannot start, the device's NFC
 * adapter decides which alert is shown. The handler vibrates on every outcome and closes the
 * activity on success and on two specific errors.
 */
package com.drataro.scanapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.Toast;

import com.ricoh.mobilesdk.NFCActivity;
import com.ricoh.mobilesdk.NFCWriter;

public class WriteNfcActivity extends NFCActivity {

    private NFCWriter mWriter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touchnfc);
        mWriter = new NFCWriter(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (mWriter != null) {
            // startWrite runs on every resume, so returning to this screen starts a new write.
            boolean res = mWriter.startWrite(MainActivity.mDeviceInfo, new WriteNfcActivity.NFCWriterHandler());
            if (!res) {
                NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
                if (mNfcAdapter == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // No adapter at all: the only button closes the activity.
                    builder.setMessage(R.string.ERROR_NFC_CANNOT_USE).setCancelable(false)
                            .setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    WriteNfcActivity.this.finish();
                                }
                            });
                    builder.show();
                }
                else if (!mNfcAdapter.isEnabled()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // NFC is present but switched off. OK dismisses the dialog and leaves the
                    // activity open, while Cancel closes it.
                    builder.setMessage(R.string.ERROR_NFC_DISABLED).setCancelable(false)
                            .setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).setNegativeButton(R.string.ALERT_CANCEL, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id) {
                            WriteNfcActivity.this.finish();
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWriter != null) {
            // Pairs with startWrite in onResume.
            mWriter.stopWrite();
        }
    }

    private class NFCWriterHandler implements NFCWriter.NFCWriterHandler {
        @Override
        public void complete() {
            vibrate();
            Toast.makeText(getApplicationContext(), R.string.WRITE_COMPLETED, Toast.LENGTH_SHORT).show();
            WriteNfcActivity.this.finish();
        }

        @Override
        public void error(NFCWriter.NFCWriterErrorCode err) {
            vibrate();
            switch (err) {
                case UNSUPPORTED_MOBILE:
                    Toast.makeText(getApplicationContext(), R.string.ERROR_NFC_CANNOT_USE, Toast.LENGTH_LONG).show();
                    WriteNfcActivity.this.finish();
                    break;
                case INVALID_MOBILE_SETTING:
                    Toast.makeText(getApplicationContext(), R.string.ERROR_NFC_DISABLED, Toast.LENGTH_LONG).show();
                    WriteNfcActivity.this.finish();
                    break;
                // Other error codes only show a message and leave the activity open.
                default:
                    Toast.makeText(getApplicationContext(), R.string.MESSAGE_WRITE_NFC_UNKNOWN_CODE, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
        // Vibrates for 200 ms.
        vibrator.vibrate(200);
    }

}
