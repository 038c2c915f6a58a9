/*
 * Wraps the native "scan" library. The public methods pass straight to private native methods that
 * set up config files from assets, look up a scanner by IP, fetch default preview settings, run a
 * scan into a path, and cancel. Results come back through the public JNICallback methods, which
 * pass status, progress, preview bytes and finished image paths to the single ScanListener set by
 * setScanListener. The library is loaded when the class initializes, so it must be present before
 * CheckScannerInfo or any instance method runs.
 */
package com.drataro.scan;

import android.content.res.AssetManager;
import android.util.Log;

public class ScanInterface {
    static {
        // Runs once, when the class is first initialized; if the library cannot be found or
        // loaded, the JVM throws UnsatisfiedLinkError and the class is unusable.
        System.loadLibrary("scan");
    }

    public final String LOG_TAG = "ScanInterface";

	/**
	 * Negative codes are failures or interruptions, while the positive codes further down mark
	 * stages of a successful job, so a sign test separates the two groups.
	 */
	public final static int SCAN_FAILED = -1;
	public final static int SCAN_CONNECT_FAILED = -2;
	public static final int SCAN_OPERATION_TIMEOUT = -3;
	public static final int SCAN_ADF_PAPER_JAM = -4;
	public static final int SCAN_FLETBED_COVER_OPEN = -5;
	public static final int SCAN_ADF_COVER_OPEN = -6;
	public static final int SCAN_ADF_PAPER_EMPTY = -7;
	public static final int SCAN_DEVICE_BUSY = -8;
    public static final int SCAN_CANCELED = -9;
    public static final int SCAN_NOT_ENOUGH_SPACE = -10;

	public final static int SCAN_CONNECT_SUCCESS = 1;
	public final static int SCAN_WARMING_UP = 2;
	public final static int SCAN_START = 3;
	public final static int SCAN_PAGE_COMPLETED = 4;
	public final static int SCAN_JOB_COMPLETED = 5;

    /**
     * Stays null until setScanListener is called; callbacks that arrive before then are dropped.
     */
    private ScanListener mListener = null;

	//Config files and model files initial with asset
	public void InitConfigFilesWithAssets(AssetManager assetManager) {
		this.JNIInitConfigFilesWithAssets(assetManager);
	}
	
	/**
	 * Static, so it needs no instance; ScanSettingLocalDataModel calls it this way from a
	 * background thread.
	 */
	public static DeviceInfo CheckScannerInfo(String scannerIP) {
		return JNICheckScannerInfo(scannerIP);
	}
	
    public ScanJobInfo DefaultPreviewInfo() {
        return  JNIDefaultPreviewInfo();
    }

    public boolean DoScanImage(String Path, ScanJobInfo scanJobInfo) {
		return  JNIDoScanImage(Path, scanJobInfo);
	}

    public void Cancel() {
        JNICancel();
    }

    public boolean IsCanceled() {
        return JNIIsCanceled();
    }

    private native void JNIInitConfigFilesWithAssets(AssetManager assetManager);
    private static native DeviceInfo JNICheckScannerInfo(String scannerIP);
    private native ScanJobInfo JNIDefaultPreviewInfo();
    private native boolean JNIDoScanImage(String Path, ScanJobInfo scanJobInfo);
    private native void JNICancel();
    private native boolean JNIIsCanceled();


    /**
     * The status is logged even when no listener is set, unlike progress and preview events.
     */
    public void JNICallbackScanStatus(int step, int error) {
        Log.i(LOG_TAG,"JNICall: step=" + String.valueOf(step) + ", status=" + String.valueOf(error));
        if (mListener != null) {
            mListener.ScanStatusCallback(step, error);
        }
    }

    public void JNICallbackScanProgress(int step, int process) {
        if (mListener != null) {
            mListener.ScanProgressCallback(step, process);
        }
    }

    public void JNICallbackPreviewImage(int pages, byte[] array, int isFinish) {
        if (mListener != null) {
            mListener.PreviewImageCallback(pages, array, isFinish);
        }
    }

    public void JNICallbackScanImage(int pages, String path, int isFinish) {
        Log.d(LOG_TAG,"JNICallbackScanImage:" + path);
        if (mListener != null) {
            mListener.ScanImageCallback(pages, path, isFinish);
        }
    }

    public void setScanListener(ScanListener listener) {
        this.mListener = listener;
    }

}
