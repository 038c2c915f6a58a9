/*
 * Checks how the shared settings model limits paper source, size and two-sided options by the
 * current printer's model and the chosen source. A fallback shows only when a setting is read
 * back; the stored choice returns once it is allowed again.
 */
package com.drataro.scanapp;

import static org.junit.Assert.assertEquals;

import com.drataro.scan.ScanSettingLocalDataModel;
import com.drataro.scan.ScanSettingLocalDataModel.PaperSource;
import com.drataro.scan.ScanSettingLocalDataModel.ScanPaperSize;
import com.drataro.scan.ScanSettingLocalDataModel.TwoSidedScan;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "en-rUS")
public class ScanSettingRulesTest extends LabTestBase {
    private static ScanSettingLocalDataModel forPrinter(String model) {
        // A fresh control thread and the printer model are set before the settings instance is
        // fetched for this test.
        MainActivity.controlThread = new ControlThread();
        MainActivity.currentPrinter.MODEL = model;
        return settings();
    }

    @Test
    public void storedSourceFallsBackToFlatbedOnPrinterWithoutIt() {
        ScanSettingLocalDataModel settings = forPrinter(lab("ardf_model"));
        // DADF is not accepted for the ARDF printer, so the source reads as flatbed, while ARDF
        // itself is kept.
        settings.setPaperSource(PaperSource.DADF);
        assertEquals(PaperSource.FLATBED, settings.getPaperSource());
        settings.setPaperSource(PaperSource.ARDF);
        assertEquals(PaperSource.ARDF, settings.getPaperSource());
        // Changing only the printer model makes the stored ARDF source read as flatbed, both as
        // the enum value and as its ordinal.
        MainActivity.currentPrinter.MODEL = lab("dadf_model");
        assertEquals(PaperSource.FLATBED, settings.getPaperSource());
        assertEquals(PaperSource.FLATBED.ordinal(), settings.getPaperSourceIntValue());
    }

    @Test
    public void sizeAndDuplexFollowTheSource() {
        ScanSettingLocalDataModel settings = forPrinter(lab("ardf_model"));
        settings.setScanPaperSize(ScanPaperSize.Legal);
        settings.setPaperSource(PaperSource.FLATBED);
        // Legal reads as Letter on the flatbed, and the stored Legal returns once the source is
        // ARDF again.
        assertEquals(ScanPaperSize.Letter, settings.getScanPaperSize());
        settings.setPaperSource(PaperSource.ARDF);
        assertEquals(ScanPaperSize.Legal, settings.getScanPaperSize());
        // 355.6 mm is Legal's 14 inches at 25.4 mm each.
        assertEquals(355.6, settings.getHeightMM(), 0.0);
        settings.setScanPaperSize(ScanPaperSize.A6);
        // A6 reads as Letter for the ARDF source, while A5 gives 148 by 210 mm.
        assertEquals(ScanPaperSize.Letter, settings.getScanPaperSize());
        settings.setScanPaperSize(ScanPaperSize.A5);
        assertEquals(148.0, settings.getWidthMM(), 0.0);
        assertEquals(210.0, settings.getHeightMM(), 0.0);

        settings.setTwoSidedOpt(TwoSidedScan.LandscapeTop2Bottom);
        assertEquals(TwoSidedScan.LandscapeTop2Bottom, settings.getTwoSidedOpt());
        // Choosing the ADF source resets the two-sided option to None.
        settings.setPaperSource(PaperSource.ADF);
        assertEquals(TwoSidedScan.None, settings.getTwoSidedOpt());
    }
}
