package com.drataro.scan;

/**
 * One scan job as the scanner library reads it; the native preview call returns a filled one.
 * Sizes are in pixels at the job's resolution.
 */
public class ScanJobInfo {
    public int paperSource;
    public int scanMode;
    public int colorMode;
    public int bitPerPixel;
    public int xPosition;
    public int yPosition;
    public int resolution;
    public int widthPixels;
    public int heightPixels;
    public int sequenceRGB;
    public int dataFormat;
    public int duplexOpt;
    public int save2ImageFormat;
    public String saveToPath;
}
