/*
 * Reads a device QR code through the SDK's QRActivity and QRReader and hands the decoded
 * DeviceInfo back through the static MainActivity.mDeviceInfo with RESULT_OK. Scanning starts in
 * onResume and stops in onPause, so it runs only while the screen is in front. A read error shows
 * a toast and closes the screen. If the scan cannot start, a non-cancelable dialog is shown, and
 * its OK button closes the screen.
 */
package com.drataro.scanapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.widget.Toast;

import com.ricoh.mobilesdk.DeviceInfo;
import com.ricoh.mobilesdk.DeviceInfoReader;
import com.ricoh.mobilesdk.QRActivity;
import com.ricoh.mobilesdk.QRReader;

public class ConnectByQR extends QRActivity {
	
	private QRReader mReader;

	@Override
	public SurfaceView getSurfaceView() {
		return (SurfaceView) this.findViewById(R.id.surface_view);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_readqr ;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(this.getLayoutId());
		
		// Created once per activity instance and reused by every onResume and onPause pair.
		mReader = new QRReader(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mReader != null) {
			boolean startFlag = mReader.startScan( new DeviceInfoReader.DeviceInfoReaderHandler() {
				
				@Override
				public void complete(DeviceInfo mDeviceInfo) {
					vibrate();
					// Stored before setResult and finish, so a caller handling RESULT_OK finds the
					// new device info already set.
					MainActivity.mDeviceInfo = mDeviceInfo;
					setResult(Activity.RESULT_OK);
					finish();
				}

				@Override
				public void error(DeviceInfoReader.DeviceInfoReaderErrorCode mErrorCode) {
					vibrate();
					Toast.makeText(getApplicationContext(), R.string.MESSAGE_READ_QR_UNKNOWN_CODE, Toast.LENGTH_LONG).show();
					// Finishes without setResult, so the caller receives the default
					// RESULT_CANCELED.
					finish();
				}

				@Override
				public void confirm(DeviceInfoReader.DeviceInfoReaderResumer resumer) {
					 // Every confirmation request is cancelled rather than resumed.
					 resumer.cancel();
				}
				
			});
			
			// A false return is treated as no camera being available.
			if(!startFlag)
			 {
			  new AlertDialog.Builder(this)
	           .setMessage(R.string.error_qr_not_have_camera)
	           .setCancelable(false)
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	  
	               @Override
	               public void onClick(DialogInterface dialog, int which) {
	                   finish();
	               }
	           }).show();
			 }
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mReader != null) {
			mReader.stopScan();
		}
	}
	
	private void vibrate(){
	    // バイブレーターのインスタンスを取得
	    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	    // バイブレーションを鳴動（200ミリ秒間）
	    vibrator.vibrate(200);
		}
}
