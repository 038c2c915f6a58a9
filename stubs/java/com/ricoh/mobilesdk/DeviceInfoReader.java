/*
 * Stand-in for the mobile SDK (com.ricoh.mobilesdk), which no registry serves: a small working
 * replacement written from the app's calls. The common part of the QR and NFC readers: it decodes
 * a payload that the camera or a tag gives and tells the started handler.
 */
package com.ricoh.mobilesdk;

public abstract class DeviceInfoReader {
    public enum DeviceInfoReaderErrorCode {
        UNSUPPORTED_MOBILE,
        INVALID_MOBILE_SETTING,
        INVALID_FORMAT
    }

    public interface DeviceInfoReaderResumer {
        void cancel();
    }

    public interface DeviceInfoReaderHandler {
        void complete(DeviceInfo deviceInfo);

        void error(DeviceInfoReaderErrorCode errorCode);

        void confirm(DeviceInfoReaderResumer resumer);
    }

    DeviceInfoReaderHandler handler;

    /** Hands the started handler the device info of the payload, or INVALID_FORMAT. */
    void read(String payload) {
        DeviceInfoReaderHandler current = handler;
        if (current == null) {
            return;
        }
        DeviceInfo deviceInfo;
        try {
            deviceInfo = DeviceInfo.fromPayload(payload);
        } catch (RuntimeException e) {
            current.error(DeviceInfoReaderErrorCode.INVALID_FORMAT);
            return;
        }
        current.complete(deviceInfo);
    }
}
