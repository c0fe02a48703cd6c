/*
 * Stand-in for the phone's camera with the barcode decoder behind it, which are hardware: it
 * hands the scanner view that a screen shows a decoded result, as the camera would once a code
 * is in front of it.
 */
package com.privomex.device;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.lang.reflect.Field;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerCamera {

    /** Shows the code to the scanner on the activity's screen. */
    public static void show(Activity activity, String code) throws ReflectiveOperationException {
        ZXingScannerView scanner = find(activity.getWindow().getDecorView());
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ((ZXingScannerView.ResultHandler) handler.get(scanner))
                .handleResult(new Result(code, code.getBytes(), null, BarcodeFormat.QR_CODE));
    }

    private static ZXingScannerView find(View view) {
        if (view instanceof ZXingScannerView) {
            return (ZXingScannerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ZXingScannerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
