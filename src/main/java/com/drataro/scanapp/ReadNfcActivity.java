/*
 * Reads a machine's DeviceInfo from an NFC tag while this screen is in the foreground: onResume
 * starts the scan with a callback handler and onPause stops it. A successful read publishes the
 * DeviceInfo to MainActivity and the application, then finishes with RESULT_OK. Read errors show a
 * toast and finish. If the scan cannot start, a dialog reports whether NFC is absent or disabled.
 */
package com.drataro.scanapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.Toast;

import com.ricoh.mobilesdk.DeviceInfo;
import com.ricoh.mobilesdk.DeviceInfoReader;
import com.ricoh.mobilesdk.NFCActivity;
import com.ricoh.mobilesdk.NFCReader;

/**
 * Reads the device information of a machine from its NFC tag.
 */
public class ReadNfcActivity extends NFCActivity {
	private NFCReader mReader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touchnfc);
		mReader = new NFCReader(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mReader != null) {
			// startScan returns false when scanning could not begin, which leads to the dialogs
			// below.
			if (!mReader.startScan(new DeviceInfoReader.DeviceInfoReaderHandler() {
				@Override
				public void complete(DeviceInfo mDeviceInfo) {
					vibrate();
					// The caller receives only RESULT_OK with no extras, so it must read the
					// device from MainActivity.mDeviceInfo or from the application.
					MainActivity.mDeviceInfo = mDeviceInfo;
					((SampleApplication)getApplication()).setCurrentDeviceInfo(mDeviceInfo);
					setResult(RESULT_OK);
					finish();
				}
				@Override
				public void error(DeviceInfoReader.DeviceInfoReaderErrorCode code) {
					vibrate();
					switch(code) {
					case UNSUPPORTED_MOBILE:
						Toast.makeText(ReadNfcActivity.this.getApplicationContext(), R.string.ERROR_NFC_CANNOT_USE, Toast.LENGTH_LONG).show();
						break;
					case INVALID_MOBILE_SETTING:
						Toast.makeText(ReadNfcActivity.this.getApplicationContext(), R.string.ERROR_NFC_DISABLED, Toast.LENGTH_LONG).show();
						break;
					default:
						Toast.makeText(ReadNfcActivity.this.getApplicationContext(), R.string.MESSAGE_READ_NFC_UNKNOWN_CODE, Toast.LENGTH_LONG).show();
						break;
					}
					finish();
				}
				@Override
				public void confirm(DeviceInfoReader.DeviceInfoReaderResumer resumer) {
					// Every confirmation the reader requests is cancelled, so the user never sees
					// a prompt.
					resumer.cancel();
				}
			})) {
				// Scan could not be started: tell the user whether NFC is missing or switched off
				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
				if (nfcAdapter == null) {
					new AlertDialog.Builder(this)
					.setMessage(R.string.ERROR_NFC_CANNOT_USE)
					.setCancelable(false)
					.setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
				} else if (!nfcAdapter.isEnabled()) {
					new AlertDialog.Builder(this)
					.setMessage(R.string.ERROR_NFC_DISABLED)
					.setCancelable(false)
					.setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
						// OK only closes the dialog and leaves this screen open; Cancel finishes
						// it.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setNegativeButton(R.string.ALERT_CANCEL, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mReader != null) {
			// This pairs with startScan in onResume, so tags are read only while the activity is
			// resumed.
			mReader.stopScan();
		}
	}

	/**
	 * Gives a 200 ms vibration on both success and error, before the screen closes.
	 */
	private void vibrate() {
		((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
	}
}
