package com.drataro.scan;

/**
 * Receives the scanner library's callbacks, which ScanInterface forwards from its JNICallback
 * methods.
 */
public interface ScanListener {
    void ScanStatusCallback(int jobId, int state);

    void ScanProgressCallback(int jobId, int value);

    void PreviewImageCallback(int row, byte[] data, int length);

    void ScanImageCallback(int jobId, String saveImagePath, int imageformat);
}
