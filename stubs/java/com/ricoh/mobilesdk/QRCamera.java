/*
 * Stand-in for the phone's camera, a device: the plain hook that hands the started QR reader the
 * text of the code in front of the camera. It is not part of the mobile SDK's own surface.
 */
package com.ricoh.mobilesdk;

public final class QRCamera {
    private QRCamera() {
    }

    /** Shows the camera a QR code with this text; false when no reader scans. */
    public static boolean show(String text) {
        QRReader reader = QRReader.scanning;
        if (reader == null) {
            return false;
        }
        reader.read(text);
        return true;
    }
}
