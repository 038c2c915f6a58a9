/*
 * Shows the scan preview in colour or greyscale according to the colour mode stored in
 * ScanSettingLocalDataModel, reading it again on every draw so a settings change appears on the
 * next redraw.
 */
package com.drataro.scanapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drataro.scan.ScanSettingLocalDataModel;

public class PreviewImageView extends ImageView {
    public PreviewImageView(Context context) {
        super(context);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        boolean isColor = (ScanSettingLocalDataModel.sharedInstance(getContext().getApplicationContext()).getColorMode() == ScanSettingLocalDataModel.ColorMode.COLOR);
        setPreviewImageViewColor(isColor);
        super.onDraw(canvas);
    }

    /**
     * Saturation 1 leaves colours unchanged and 0 turns every pixel grey; the new filter replaces
     * any earlier one.
     */
    public void setPreviewImageViewColor(boolean isColor) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(isColor ? 1.0f : 0.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        setColorFilter(f);
    }
}
