/*
 * Shows a short toast of a string resource from any context in the package.
 */
package com.drataro.scanapp;

import android.content.Context;
import android.widget.Toast;

class ToastUtil {
    static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
