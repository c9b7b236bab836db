/*
 * The picker shows the strings of MINUTES, and its value is an index into them, which getMinutes
 * turns back into a number. Every change of the wheel, and setDelayTime once the views exist,
 * recomputes the text from delayTime plus the chosen minutes. Cancel closes without calling
 * onDelaySelected.
 */
package com.calnevan.restaurant.weight;

import android.app.Activity;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.base.BaseDialog;
import com.calnevan.restaurant.common.DateFormatsKt;
import com.calnevan.restaurant.common.FormatUtils;
import com.calnevan.restaurant.common.OrderUtils;
import com.calnevan.restaurant.common.StringResources;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Asks by how many minutes an order's pick-up time is postponed (5 to 60, in steps of 5) and
 * shows the pick-up time that results. Confirm reports the minutes and closes the dialog.
 */
public final class OrderDelayDialog extends BaseDialog {

    private static final String[] MINUTES = OrderUtils.INSTANCE.buildRange(5, 60, 5);

    private long delayTime;
    private Function1<? super Long, Unit> onDelaySelected;
    private NumberPicker minutePicker;
    private TextView delayTimeText;

    public OrderDelayDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getDialogType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_order_delay;
    }

    @Override
    public void initViews() {
        minutePicker = findViewById(R.id.delay_minute_picker);
        // Indexes 0 to MINUTES.length - 1 match the displayed strings one to one.
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(MINUTES.length - 1);
        minutePicker.setDisplayedValues(MINUTES);
        // No wrapping, so the wheel stops at both ends instead of jumping from the last choice to
        // the first.
        minutePicker.setWrapSelectorWheel(false);
        minutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> showDelayedTime());
        delayTimeText = findViewById(R.id.delay_time_text);
        // Shown once here so the text is filled before the wheel is moved, starting from the first
        // choice.
        showDelayedTime();
        ((Button) findViewById(R.id.delay_cancel_button)).setOnClickListener(view -> dismiss());
        ((Button) findViewById(R.id.delay_confirm_button)).setOnClickListener(view -> {
            if (onDelaySelected != null) {
                // The chosen minutes are passed, not the resulting time.
                onDelaySelected.invoke(getMinutes());
            }
            dismiss();
        });
    }

    /** The pick-up time (ms) that the postponement starts from. */
    public void setDelayTime(Long delayTime) {
        // A null counts as 0.
        this.delayTime = delayTime == null ? 0L : delayTime;
        // Before the views exist the value is only stored; initViews shows the text when it runs.
        if (delayTimeText != null) {
            showDelayedTime();
        }
    }

    /** Receives the chosen minutes. */
    public void setOnDelaySelected(Function1<? super Long, Unit> onDelaySelected) {
        this.onDelaySelected = onDelaySelected;
    }

    private long getMinutes() {
        // The displayed string at the wheel's index is parsed, so each entry of MINUTES must be a
        // whole number.
        return Long.parseLong(MINUTES[minutePicker.getValue()]);
    }

    private void showDelayedTime() {
        long time = delayTime + FormatUtils.minutesToMillis((int) getMinutes());
        delayTimeText.setText(StringResources.getStringWithArg(R.string.pickUpTimePostponed,
                DateFormatsKt.formatLongDate(time)));
    }
}
