/*
 * Label text provider for LabelsView that shows each string label as given and turns a null entry
 * into an empty string.
 */
package com.calnevan.restaurant.order;

import android.widget.TextView;

import com.calnevan.restaurant.weight.LabelsView;

public final class NullSafeLabelTextProvider implements LabelsView.LabelTextProvider<String> {
    NullSafeLabelTextProvider() {}

    @Override
    public CharSequence getLabelText(TextView textView, int position, String str) {
        return str == null ? "" : str;
    }
}
