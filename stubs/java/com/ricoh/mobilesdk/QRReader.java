/*
 * Stand-in for the mobile SDK (com.ricoh.mobilesdk), which no registry serves: a small working
 * replacement written from the app's calls. Reads the device info from the text of a QR code that
 * the camera sees (the camera is a device: see QRCamera).
 */
package com.ricoh.mobilesdk;

import android.app.Activity;
import android.content.pm.PackageManager;

public class QRReader extends DeviceInfoReader {
    /** The reader whose scan runs: the one the camera hands what it sees. */
    static QRReader scanning;

    private final Activity activity;

    public QRReader(Activity activity) {
        this.activity = activity;
    }

    /** False where the phone has no camera. */
    public boolean startScan(DeviceInfoReaderHandler handler) {
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return false;
        }
        this.handler = handler;
        scanning = this;
        return true;
    }

    public void stopScan() {
        handler = null;
        if (scanning == this) {
            scanning = null;
        }
    }
}
