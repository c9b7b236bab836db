/*
 * Barcode capture screen from the scanner library that adds nothing of its own; onCreate only
 * hands control to the superclass.
 */
package com.calnevan.restaurant.order;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.LinkedHashMap;

public final class AnyOrientationCaptureActivity extends CaptureActivity {
    public AnyOrientationCaptureActivity() {
        new LinkedHashMap<>();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
