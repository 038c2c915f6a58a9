/*
 * Checks the flatbed preview. Clicking preview disables its button until the preview finishes, and
 * the image view then holds a white page with a red mark. The view draws that page through a
 * zero-saturation colour filter, which becomes identity saturation once the color mode is full
 * color. Switching the source to ADF and posting a settings update disables preview while scan
 * stays enabled.
 */
package com.drataro.scanapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.drataro.scan.ScanSettingLocalDataModel;

import org.junit.Test;

public class PreviewTest extends LabTestBase {
    /**
     * Draws the view onto a throwaway 10x10 bitmap, then reads back the 4x5 matrix of its colour
     * filter.
     */
    private static float[] drawnMatrix(PreviewImageView image) {
        image.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) image.getColorFilter()).getColorMatrix(matrix);
        return matrix.getArray();
    }

    /**
     * Reference matrices: 0 gives the greyscale matrix and 1 gives the identity.
     */
    private static float[] saturation(float value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(value);
        return matrix.getArray();
    }

    @Test
    public void flatbedPreviewFillsImageGreyUnlessFullColor() throws Exception {
        MainActivity main = launchWith(lab("ardf_ip"));
        ScanActivity scan = scanActivity(main);
        View preview = scan.findViewById(R.id.previewButton);
        preview.performClick();
        assertFalse(preview.isEnabled());
        waitFor(preview::isEnabled);

        PreviewImageView image = scan.findViewById(R.id.scanImageView);
        Bitmap page = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(Color.WHITE, page.getPixel(0, 0));
        assertEquals(Color.WHITE, page.getPixel(page.getWidth() - 1, page.getHeight() - 1));
        // A quarter across and an eighth down lands inside the red mark, so a grey conversion of
        // the bitmap itself would fail here; the grey comes only from the filter.
        assertEquals(Color.rgb(200, 40, 40), page.getPixel(page.getWidth() / 4, page.getHeight() / 8));
        assertArrayEquals(saturation(0f), drawnMatrix(image), 0f);

        settings().setColorMode(ScanSettingLocalDataModel.ColorMode.COLOR);
        assertArrayEquals(saturation(1f), drawnMatrix(image), 0f);

        settings().setPaperSource(ScanSettingLocalDataModel.PaperSource.ADF);
        // The source change alone is not asserted on; posting the update message is what makes the
        // scan tab re-evaluate its buttons.
        ControlThread.sendMsg(MainActivity.UPDATE_SCAN_SETTING);
        waitFor(() -> !preview.isEnabled() && scan.findViewById(R.id.scanButton).isEnabled());
    }
}
