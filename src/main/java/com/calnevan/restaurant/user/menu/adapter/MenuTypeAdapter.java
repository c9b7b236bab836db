/*
 * Lists dish categories as a selector. The row at selectedIndex gets the highlight background and
 * text colour; every other row gets a plain background and grey text. selectedIndex starts at 0,
 * so the first category is highlighted until setSelectedIndex is called.
 */
package com.calnevan.restaurant.user.menu.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnevan.restaurant.R;
import com.calnevan.restaurant.model.ItemCategory;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class MenuTypeAdapter extends BaseQuickAdapter<ItemCategory, BaseViewHolder> {

    private int selectedIndex;

    public MenuTypeAdapter(List<ItemCategory> data) {
        super(R.layout.menutype_item_view, data);
        Intrinsics.checkNotNullParameter(data, "data");
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter
    protected void convert(BaseViewHolder holder, ItemCategory item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        // Compares selectedIndex with the item's position in the data list. Both branches set the
        // background and the text colour, so recycled rows lose their old styling.
        if (this.getSelectedIndex() == this.getItemPosition(item)) {
            holder.itemView.setBackgroundResource(R.mipmap.select_category_bg);
            ((TextView) holder.getView(R.id.menuTypeTextView)).setTextColor(this.getContext().getResources().getColor(R.color.FC5B3F));
        } else {
            holder.itemView.setBackgroundColor(this.getContext().getResources().getColor(R.color.F7F5F8));
            ((TextView) holder.getView(R.id.menuTypeTextView)).setTextColor(this.getContext().getResources().getColor(R.color.d666467));
        }
        holder.setText(R.id.menuTypeTextView, item.getI18nName());
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Stores the index without notifying the adapter, so rows restyle only when they are rebound.
     */
    public void setSelectedIndex(int i) {
        this.selectedIndex = i;
    }
}
