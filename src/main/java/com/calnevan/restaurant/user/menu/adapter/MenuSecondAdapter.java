/*
 * Shows the options of a dish as rows with a checkbox, name, price and availability switch, and
 * behaves as a single-choice list. Until the first checkbox click, each row's checkbox follows its
 * option's count. After that click, selectedPosition alone decides which row is checked. A click
 * goes through onCheckBoxClicked, which reports the new and previous positions to checkedAction
 * and then rebinds every row.
 */
package com.calnevan.restaurant.user.menu.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnevan.restaurant.R;
import com.calnevan.restaurant.model.ItemOption;
import com.calnevan.restaurant.util.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class MenuSecondAdapter extends BaseQuickAdapter<ItemOption, BaseViewHolder> implements DraggableModule {

    /**
     * Called with the clicked option, its adapter position and the previously selected position.
     * It starts as MenuSecondNoOpAction, so a click before setCheckedAction only moves the check
     * mark.
     */
    private Function3<? super ItemOption, ? super Integer, ? super Integer, Unit> checkedAction;

    // Passes the clicked row and the previously clicked row to the listener, then remembers the clicked row
    private static final void onCheckBoxClicked(MenuSecondAdapter this$0, ItemOption item, BaseViewHolder holder, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(holder, "$holder");
        Function3<? super ItemOption, ? super Integer, ? super Integer, Unit> function3 = this$0.checkedAction;
        // Example: a first click on row 2 calls the listener with (option, 2, -1); a later click
        // on row 0 passes (option, 0, 2).
        Integer clickedPosition = Integer.valueOf(holder.getAdapterPosition());
        int previousPosition = this$0.selectedPosition;
        function3.invoke(item
                , clickedPosition
                , previousPosition);
        this$0.selectedPosition = holder.getAdapterPosition();
        // A full rebind is needed because the previously checked row, not just the clicked one,
        // must be unchecked.
        this$0.notifyDataSetChanged();
    }

    // -1 until a row is clicked; until then each row's count decides its check state
    private int selectedPosition;

    private boolean checkboxVisible;

    public MenuSecondAdapter(ArrayList<ItemOption> datas) {
        super(R.layout.menusecond_item_view, datas);

        Intrinsics.checkNotNullParameter(datas, "datas");
        this.selectedPosition = -1;
        this.checkboxVisible = true;
        this.checkedAction = MenuSecondNoOpAction.INSTANCE;
        // Taps on secondSwitch go to the adapter's child-click listener.
        this.addChildClickViewIds(new int[]{R.id.secondSwitch});
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemOption item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        new Logger().log("b--MenuSecondAdapter-------" + this.checkboxVisible);
        if (!this.checkboxVisible) {
            ((CheckBox) holder.getView(R.id.defaultCheckBox)).setVisibility(View.GONE);
        } else {
            ((CheckBox) holder.getView(R.id.defaultCheckBox)).setVisibility(View.VISIBLE);
        }
        holder.setText(R.id.defaultTextView, item.i18nName());
        new Logger().log("convert count-:" + item.getCount());
        ImageView imageView = (ImageView) holder.getView(R.id.secondSwitch);
        imageView.setSelected(item.isAvailable());
        holder.setText(R.id.priceTextView, String.valueOf(item.getPrice()));
        // A count other than 0 or 1 leaves the checkbox as the recycled row had it.
        if (this.selectedPosition == -1) {
            switch (item.getCount()) {
                case 0:
                    ((CheckBox) holder.getView(R.id.defaultCheckBox)).setChecked(false);
                    break;
                case 1:
                    ((CheckBox) holder.getView(R.id.defaultCheckBox)).setChecked(true);
                    break;
            }
            ((CheckBox) holder.getView(R.id.defaultCheckBox)).setOnClickListener(view -> onCheckBoxClicked(this, item, holder, view));

            // The return skips the selectedPosition branch. The listener set just above is
            // replaced on every bind, so it captures the option and holder now shown in this
            // recycled row.
            return;
        }
        // After a click, only the remembered position is checked, whatever the counts say.
        if (holder.getAdapterPosition() == this.selectedPosition) {
            ((CheckBox) holder.getView(R.id.defaultCheckBox)).setChecked(true);
        } else {
            ((CheckBox) holder.getView(R.id.defaultCheckBox)).setChecked(false);
        }
        ((CheckBox) holder.getView(R.id.defaultCheckBox)).setOnClickListener(view -> onCheckBoxClicked(this, item, holder, view));
    }

    public final boolean getCheckboxVisible() {
        return this.checkboxVisible;
    }

    /**
     * This only stores the flag; rows change when they are next bound.
     */
    public final void setCheckboxVisible(boolean visible) {
        this.checkboxVisible = visible;
    }

    public final void setCheckedAction(Function3<? super ItemOption, ? super Integer, ? super Integer, Unit> inputCollectAction) {
        Intrinsics.checkNotNullParameter(inputCollectAction, "inputCollectAction");
        this.checkedAction = inputCollectAction;
    }
}
