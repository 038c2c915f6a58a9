/*
 * Stand-in for the mobile SDK (com.ricoh.mobilesdk), which no registry serves: a small working
 * replacement written from the app's calls. The screen of a QR reader gives its layout and the
 * surface that shows the camera.
 */
package com.ricoh.mobilesdk;

import android.app.Activity;
import android.view.SurfaceView;

public abstract class QRActivity extends Activity {
    public abstract SurfaceView getSurfaceView();

    public abstract int getLayoutId();
}
