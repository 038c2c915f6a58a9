package com.drataro.scan;

/**
 * The scanner's answer to ScanInterface.CheckScannerInfo: the source bits of scannerType count
 * only when successRead is set.
 */
public class DeviceInfo {
    public int scannerType;
    public boolean successRead;
}
