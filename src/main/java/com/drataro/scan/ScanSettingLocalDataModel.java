/*
 * Keeps the user's scan settings in the private "scanSetting" SharedPreferences file, through one
 * shared instance, storing each enum choice as its ordinal and each number as an int. Getters read
 * the stored value or a default and then check it against the current device. The paper source
 * falls back to flatbed when the model name rules the source out, the paper size is reset when it
 * doesn't fit that source, and a duplex option is reported only for ARDF and DADF. The nested
 * enums give each option a display label and a string resource id, and the support checks read the
 * printer model and IP from MainActivity.
 */
package com.drataro.scan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drataro.scanapp.MainActivity;
import com.drataro.scanapp.R;

public class ScanSettingLocalDataModel {

    private static final String LOG_TAG = "ScanSettingLocalDataModel";

    /**
     * The preferences file name; renaming it means previously saved settings are no longer found.
     */
    public static final String ConfigName = "scanSetting";

    public enum MarketType {
        MarketTypeDOM,          //国内模式
        MarketTypeNA,           //北美模式
        MarketTypeEUROPE,       //欧洲模式
        MarketTypeASIA,         //东南亚模式
        MarketTypeCHINA,        //中国本地模式
        MarketTypeTaiwan,       //台湾本地模式
        MarketTypeLatinAmerica, //南美洲模式
        MarketTypeIND,          //印度模式
        MarketTypeDefault
    ;}

	/**
	 * Stored by ordinal under "ScanPaperSize", so reordering or inserting constants changes what
	 * already saved values mean; the same holds for every enum persisted here.
	 */
	public static enum ScanPaperSize{
		UnknownScanPaperSize,
		A4,
		Letter,
		A5,
		A6,
		Legal
	;

        /**
         * These labels are for display only; persistence uses ordinals, never these strings.
         */
        @Override
        public String toString() {
            String result;
            switch (this) {
                case UnknownScanPaperSize:
                    result = "Unknown";
                    break;
                case A4:
                    result = "A4";
                    break;
                case Letter:
                    result = "Letter";
                    break;
                case A5:
                    result = "A5";
                    break;
                case A6:
                    result = "A6";
                    break;
                case Legal:
                    result = "Legal";
                    break;
                default:
                    result = "Unknown";
                    break;
            }
            return result;
        }

        /**
         * Returns 0, meaning no resource, for UnknownScanPaperSize.
         */
        public int getStringRes() {
            int result = 0;
            switch (this) {
                case A4:
                    result = R.string.SCAN_SETTING_SIZE_A4;
                    break;
                case Letter:
                    result = R.string.SCAN_SETTING_SIZE_LETTER;
                    break;
                case A5:
                    result = R.string.SCAN_SETTING_SIZE_A5;
                    break;
                case A6:
                    result = R.string.SCAN_SETTING_SIZE_A6;
                    break;
                case Legal:
                    result = R.string.SCAN_SETTING_SIZE_LEGAL;
                    break;
                default:
                    break;
            }
            return result;
        }

	}

    /**
     * Stored by ordinal under "PaperSource"; getStringRes has no default branch, so
     * UnknownPaperSource keeps the initial 0.
     */
    public static enum PaperSource {
        UnknownPaperSource,
        FLATBED,
        ADF,
        ARDF,
        DADF
    ;

        @Override
        public String toString() {
            String result;
            switch (this) {
                case UnknownPaperSource:
                    result = "Unknown";
                    break;
                case FLATBED:
                    result = "Flatbed";
                    break;
                case ADF:
                    result = "ADF";
                    break;
                case ARDF:
                    result = "ARDF";
                    break;
                case DADF:
                    result = "DADF";
                    break;
                default:
                    result = "Unknown";
                    break;
            }
            return result;
        }

        public int getStringRes() {
            int result = 0;
            switch (this) {
                case FLATBED:
                    result = R.string.SCAN_SETTING_ORIGINAL_FLATBED;
                    break;
                case ADF:
                    result = R.string.SCAN_SETTING_ORIGINAL_ADF;
                    break;
                case ARDF:
                    result = R.string.SCAN_SETTING_ORIGINAL_ARDF;
                    break;
                case DADF:
                    result = R.string.SCAN_SETTING_ORIGINAL_DADF;
                    break;
            }
            return result;
        }

    }

    public static enum ColorMode {
		BW,
		GRAY,
		COLOR
	;

        @Override
        public String toString() {
            String result;
            switch (this) {
                case BW:
                    result = "BW";
                    break;
                case GRAY:
                    result = "Gray Scale";
                    break;
                case COLOR:
                    result = "Full Color";
                    break;
                default:
                    result = "Gray Scale";
                    break;
            }
            return result;
        }

        /**
         * Starts from the gray resource, so GRAY and any unlisted constant get it; BW is set to 0,
         * meaning no resource.
         */
        public int getStringRes() {
            int result = R.string.SCAN_SETTING_MODE_GRAY;
            switch (this) {
                case BW:
                    result = 0;
                    break;
                case COLOR:
                    result = R.string.SCAN_SETTING_MODE_COLOR;
                    break;
                default:
                    break;
            }
            return result;
        }

	}

	public static enum ImageFormat {
		JPG,
		PDF,
		TIFF
	;

        @Override
        public String toString() {
            String result;
            switch (this) {
                case JPG:
                    result = "JPEG";
                    break;
                case PDF:
                    result = "PDF";
                    break;
                case TIFF:
                    result = "TIFF";
                    break;
                default:
                    result = "JPEG";
                    break;
            }
            return result;
        }

        /**
         * Starts from the JPEG resource, so JPG takes the default path.
         */
        public int getStringRes() {
            int result = R.string.SCAN_SETTING_FORMAT_JPEG;
            switch (this) {
                case PDF:
                    result = R.string.SCAN_SETTING_FORMAT_PDF;
                    break;
                case TIFF:
                    result = R.string.SCAN_SETTING_FORMAT_TIFF;
                    break;
                default:
                    break;
            }
            return result;
        }

	}

	public static enum TwoSidedScan {
		None,
		PortraitTop2Top,
		PortraitTop2Bottom,
		LandscapeTop2Top,
		LandscapeTop2Bottom
	;

        @Override
        public String toString() {
            String result;
            switch (this) {
                case None:
                    result = "None";
                    break;
                case PortraitTop2Top:
                    result = "Portrait: Top to Top";
                    break;
                case PortraitTop2Bottom:
                    result = "Portrait: Top to Bottom";
                    break;
                case LandscapeTop2Top:
                    result = "Landscape: Top to Top";
                    break;
                case LandscapeTop2Bottom:
                    result = "Landscape: Top to Bottom";
                    break;
                default:
                    result = "None";
                    break;
            }
            return result;
        }

        /**
         * None has no resource and yields 0.
         */
        public int getStringRes() {
            int result = 0;
            switch (this) {
                case PortraitTop2Top:
                    result = R.string.SCAN_SETTING_DUPLEX_P_T2T;
                    break;
                case PortraitTop2Bottom:
                    result = R.string.SCAN_SETTING_DUPLEX_P_T2B;
                    break;
                case LandscapeTop2Top:
                    result = R.string.SCAN_SETTING_DUPLEX_L_T2T;
                    break;
                case LandscapeTop2Bottom:
                    result = R.string.SCAN_SETTING_DUPLEX_L_T2B;
                    break;
                default:
                    break;
            }
            return result;
        }
	}



    //default values
    static final PaperSource defaultPaperSource = PaperSource.FLATBED;
    static final ColorMode defaultColorMode = ColorMode.GRAY;
    static final ImageFormat defaultImageFormat = ImageFormat.JPG;
    /**
     * Returned by getResolution until setResolution stores a value.
     */
    static final int defaultResolution = 200;
    /**
     * Only reaches callers when the effective paper source is ARDF or DADF; see getTwoSidedOpt.
     */
    static final TwoSidedScan defaultTwoSidedOpt = TwoSidedScan.PortraitTop2Top;

    /**
     * Created on the first sharedInstance call and kept in this static field from then on.
     */
    private static ScanSettingLocalDataModel mScanSettingLocalDataModel = null;
    private Context mContext = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the model, so the
     * first sharedInstance call has to happen on a thread with a Looper. It handles no message
     * codes.
     */
    public Handler mainHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                default:
                    break;
            }
        }
    };

    /**
     * Written only by updateSupportSourceType from the scanner's type bits; the public isSupport
     * methods decide from the model name and don't read these fields.
     */
    private boolean isSupportFlatbed = true;
    private boolean isSupportADF = false;
    private boolean isSupportARDF = false;
    private boolean isSupportDADF = false;

    private ScanSettingLocalDataModel(Context context) {
        mContext = context;
        // Registers the handler with MainActivity.controlThread, so controlThread must already
        // exist when the instance is first built.
        MainActivity.controlThread.scanSettingActivityHandle = mainHandler;
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls build one instance. Only
     * the first call's context is kept, and later context arguments are ignored.
     */
    public static ScanSettingLocalDataModel sharedInstance(Context context) {
        synchronized(ScanSettingLocalDataModel.class) {
            if (mScanSettingLocalDataModel == null) {
                mScanSettingLocalDataModel = new ScanSettingLocalDataModel(context);
            }
        }
        return mScanSettingLocalDataModel;
    }

    private SharedPreferences getSettings() {
        // Fetched on every call, so each getter sees whatever a setter last committed.
        return mContext.getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
    }

    public PaperSource getPaperSource() {
		// The stored ordinal is mapped back through values(); on a missing key the default's
		// ordinal is used. Example: stored ADF while the current model fails isSupportADF drops
		// out of the switch and returns FLATBED.
		PaperSource paperSource = PaperSource.values()[getSettings().getInt("PaperSource", defaultPaperSource.ordinal())];
        switch (paperSource) {
            case FLATBED:
                if (isSupportFlatbed()) {
                    return PaperSource.FLATBED;
                }
                break;
            case ADF:
                if (isSupportADF()) {
                    return PaperSource.ADF;
                }
                break;
            case ARDF:
                if (isSupportARDF()) {
                    return PaperSource.ARDF;
                }
                break;
            case DADF:
                if (isSupportDADF()) {
                    return PaperSource.DADF;
                }
                break;
            default:
                break;
        }
		// Reached for UnknownPaperSource or for any source the current model doesn't support.
		return defaultPaperSource;
	}

    public int getPaperSourceIntValue() {
        // Gives the ordinal after the support check, unlike getColorModeIntValue and
        // getImageFormatIntValue, which return the raw stored int.
        return getPaperSource().ordinal();
    }

    public void setPaperSource(PaperSource paperSource) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("PaperSource", paperSource.ordinal());
        // commit writes synchronously on the calling thread; every setter here does the same.
        editor.commit();
    }

	public ColorMode getColorMode() {
		return ColorMode.values()[getSettings().getInt("ColorMode", defaultColorMode.ordinal())];
	}

    public int getColorModeIntValue() {
        return getSettings().getInt("ColorMode", defaultColorMode.ordinal());
    }

	/**
	 * Example: COLOR gives 24; GRAY and BW both give 8.
	 */
	public int getBitPerPixel() {
		ColorMode mode = getColorMode();

		int bpp = 8;
		switch (mode) {
			case COLOR:
				bpp = 24;
				break;
			case GRAY:
			case BW:
			default:
				bpp = 8;
				break;
		}

		return bpp;
	}

    public void setColorMode(ColorMode colorMode) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("ColorMode", colorMode.ordinal());
        editor.commit();
    }

	public int getResolution() {
		return getSettings().getInt("Resolution", defaultResolution);
	}

    public void setResolution(int resolution) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("Resolution", resolution);
        editor.commit();
    }

	public ImageFormat getImageFormat() {
		return ImageFormat.values()[getSettings().getInt("ImageFormat", defaultImageFormat.ordinal())];
	}

    public int getImageFormatIntValue() {
        return getSettings().getInt("ImageFormat", defaultImageFormat.ordinal());
    }

    public void setImageFormat(ImageFormat imageFormat) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("ImageFormat", imageFormat.ordinal());
        editor.commit();
    }

	public ScanPaperSize getScanPaperSize() {
		// Reads the stored size, then resets it against the effective paper source. Example: Legal
		// with FLATBED becomes the locale default, A6 with ADF, ARDF or DADF becomes the default,
		// and Unknown always does, so Unknown is never returned.
		ScanPaperSize scanPaperSize = ScanPaperSize.values()[getSettings().getInt("ScanPaperSize", defaultScanPaperSize().ordinal())];
        PaperSource paperSource = getPaperSource();
        if ((paperSource == PaperSource.FLATBED && scanPaperSize == ScanPaperSize.Legal)
            || ((paperSource != PaperSource.FLATBED) && scanPaperSize == ScanPaperSize.A6)
            || scanPaperSize == ScanPaperSize.UnknownScanPaperSize) {
            scanPaperSize = defaultScanPaperSize();
        }
		return scanPaperSize;
	}

    public void setScanPaperSize(ScanPaperSize scanPaperSize) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("ScanPaperSize", scanPaperSize.ordinal());
        editor.commit();
    }

    public TwoSidedScan getTwoSidedOpt() {
        PaperSource paperSource = getPaperSource();
        // Flatbed and plain ADF scans are treated as single-sided, so the stored duplex option is
        // ignored and None is returned.
        if (paperSource == PaperSource.FLATBED || paperSource == PaperSource.ADF) {
            return TwoSidedScan.None;
        } else {
            // For ARDF or DADF, the stored option, or PortraitTop2Top when none was saved.
            return TwoSidedScan.values()[getSettings().getInt("TwoSidedScan", defaultTwoSidedOpt.ordinal())];
        }
    }

    public int getTwoSidedOptIntValue() {
        // Uses getTwoSidedOpt, so it reports None's ordinal, 0, for flatbed and plain ADF,
        // whatever is stored.
        return getTwoSidedOpt().ordinal();
    }

    public void setTwoSidedOpt(TwoSidedScan twoSidedScan) {
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("TwoSidedScan", twoSidedScan.ordinal());
        editor.commit();
    }

    /**
     * Returns the current number and stores the next one. Example: 1 returns 1 and stores 2; 999
     * returns 999 and stores 999 % 999 + 1 = 1, so the numbers cycle from 1 to 999.
     */
    public int getAndIncrementFileNum() {
        int fileNum = getFileNum();
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt("FileNum", fileNum%999 + 1);
        editor.commit();

        Log.d(LOG_TAG, "file num = " + fileNum);
        return fileNum;
    }

    public int getFileNum() {
       // Defaults to 1 before the first increment.
       return getSettings().getInt("FileNum", 1);
    }

    // double value scanPaperSize
    public double getWidthMM() {
        double ret = 0.0;
        ScanPaperSize scanPaperSize = getScanPaperSize();
        switch (scanPaperSize) {
            case A4:
                ret = 210.0f;
                break;
            case Letter:
                ret = 215.9;
                break;
            case A5:
                ret = 148.0f;
                break;
            case A6:
                ret = 105.0f;
                break;
            case Legal:
                ret = 215.9;
                break;
            case UnknownScanPaperSize:
            default:
                ret = 0.0f;
                break;
        }

        return ret;
    }

    /**
     * Height in millimetres, paired with getWidthMM; for example A4 gives 210 × 297 and Legal
     * gives 215.9 × 355.6.
     */
    public double getHeightMM() {
        double ret = 0.0;
        ScanPaperSize scanPaperSize = getScanPaperSize();
        switch (scanPaperSize) {
            case A4:
                ret = 297.0f;
                break;
            case Letter:
                ret = 279.4;
                break;
            case A5:
                ret = 210.0f;
                break;
            case A6:
                ret = 148.0f;
                break;
            case Legal:
                ret = 355.6;
                break;
            case UnknownScanPaperSize:
            default:
                ret = 0.0f;
                break;
        }

        return ret;
    }
    //end double value of scanPaperSize


    public boolean isSupportFlatbed() {
        return true;
    }

    // Support is decided by the current printer's model name
    public boolean isSupportADF() {
        String currentPrinterModel = MainActivity.getCurrentPrinterModel();
        // Case-insensitive exact match against a fixed list of model names, or a series code found
        // by indexOf. The test "> 0" requires that code to appear after the first character, so a
        // model string starting with it does not match.
        return currentPrinterModel.compareToIgnoreCase("SP 320SFN") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 325SNw") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 325SFNw") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 2200SFL") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 377SNwX") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 377SFNwX") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 221SNw") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 220SNw") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 221SF") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 221SFNw") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 220SFNw") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 277SNwX") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 277SFNwX") == 0
                || currentPrinterModel.indexOf("260S", 0) > 0
                || currentPrinterModel.indexOf("261S", 0) > 0
                || currentPrinterModel.indexOf("262S", 0) > 0;
    }

    public boolean isSupportARDF() {
        String currentPrinterModel = MainActivity.getCurrentPrinterModel();
        // Exact matches only; every model listed here is also accepted by isSupportADF.
        return currentPrinterModel.compareToIgnoreCase("SP 325SNw") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 325SFNw") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 2200SFL") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 377SNwX") == 0
                || currentPrinterModel.compareToIgnoreCase("SP 377SFNwX") == 0;
    }

    public boolean isSupportDADF() {
        String currentPrinterModel = MainActivity.getCurrentPrinterModel();
        // Both series codes also appear in isSupportADF, so a DADF-capable model always counts as
        // ADF-capable too.
        return currentPrinterModel.indexOf("261S", 0) > 0 || currentPrinterModel.indexOf("262S", 0) > 0;
    }

    private void updateSupportSourceType() {
        // Runs on a new thread because CheckScannerInfo goes to the native library with the
        // printer's IP, and returns early when no IP is set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.getCurrentPrinterIP() == null || MainActivity.getCurrentPrinterIP().isEmpty()) {
                    return;
                }
                DeviceInfo deviceInfo = ScanInterface.CheckScannerInfo(MainActivity.getCurrentPrinterIP());
                if (deviceInfo != null) {
                    int scannerType = deviceInfo.scannerType;
                    Log.d(LOG_TAG, "check scanner type:" + scannerType);
                    // Logs bit 7 on its own: for example, 0x8A & 0x80 is 0x80, and shifting right
                    // by 7 gives 1.
                    Log.d(LOG_TAG, "flag=" + ((scannerType&0x80) >> 7));

                    // The flags change only on a successful read, and a failed read leaves the
                    // earlier values. Example: scannerType 0x0A sets ADF (0x02) and DADF (0x08)
                    // and clears ARDF (0x04).
                    if (deviceInfo.successRead) {
                        isSupportADF = ((scannerType&0x02) == 0x02);
                        isSupportARDF = ((scannerType&0x04) == 0x04);
                        isSupportDADF = ((scannerType&0x08) == 0x08);
                    }
                    Log.d(LOG_TAG, "is support flatbed=" + isSupportFlatbed + ", ADF=" + isSupportADF + ", ARDF=" + isSupportARDF + ", DADF=" + isSupportDADF);
                }
            }
        }).start();

    }

    private ScanPaperSize defaultScanPaperSize() {
       // Picks Letter when the configured locale's country is "US", and A4 for any other country,
       // including an empty one.
       return (mContext.getResources().getConfiguration().locale.getCountry().equals("US")) ? ScanPaperSize.Letter : ScanPaperSize.A4;
    }
}
