/*
 * Binds option strings to buttons and reports each click to a listener as an (option, selected)
 * pair. The adapter remembers the last clicked button, clears its highlight on the next click, and
 * then highlights the new one. When singleSelect is true, the clicked button toggles before the
 * listener reads its state.
 */
package com.calnevan.restaurant.order.option;

import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnevan.restaurant.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class FlexOptionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private Button selectedButton;
    /**
     * Starts as a listener that ignores every call, so a click before setOnSelectedListener only
     * changes button state.
     */
    private Function2<? super String, ? super Boolean, Unit> onSelectedListener = DefaultSelectListener.INSTANCE;
    private boolean singleSelect = true;

    static final class DefaultSelectListener extends Lambda<Unit> implements Function2<String, Boolean, Unit> {
        public static final DefaultSelectListener INSTANCE = new DefaultSelectListener();

        DefaultSelectListener() {
            super(2);
        }

        // Does nothing until a listener is set.
        public final void onSelected(String option, boolean selected) {
        }

        @Override
        public Unit invoke(String option, Boolean selected) {
            onSelected(option, selected.booleanValue());
            return Unit.INSTANCE;
        }
    }

    public FlexOptionAdapter(List<String> list, int layoutResId) {
        super(layoutResId, list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String str) {
        Button button = (Button) baseViewHolder.getView(R.id.flex_button);
        button.setText(str);
        FlexOptionAdapter adapter = this;
        // The handler is set again on every bind, so a recycled button reports the string of the
        // row it now shows.
        button.setOnClickListener(view -> onItemClick(adapter, str, button, view));
    }

    private static final void onItemClick(FlexOptionAdapter flexOptionAdapter, String str, Button button, View view) {
        Button button2 = flexOptionAdapter.selectedButton;
        if (button2 != null) {
            button2.setSelected(false);
        }
        // Example with singleSelect true: the first click on A toggles it to selected and reports
        // (A, true). Clicking A again first clears it, toggles it back to selected and reports
        // true again.
        if (flexOptionAdapter.singleSelect) {
            view.setSelected(!view.isSelected());
        }
        // With singleSelect false nothing toggles, so the listener gets the view's state after the
        // previous button was cleared.
        flexOptionAdapter.onSelectedListener.invoke(str, Boolean.valueOf(view.isSelected()));
        flexOptionAdapter.selectedButton = button;
        if (button != null) {
            button.setSelected(true);
        }
    }

    public final void setOnSelectedListener(Function2<? super String, ? super Boolean, Unit> listener) {
        this.onSelectedListener = listener;
    }

    public final void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }
}
