/*
 * Binds categories showing the name, the nameFR text and a dish count. When the category's current
 * state is set, the row shows the order controls in place of the arrow. Clicks on categoryTop
 * reach the adapter's child-click listener, and DraggableModule lets the list reorder rows by
 * drag.
 */
package com.calnevan.restaurant.user.menu.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnevan.restaurant.R;
import com.calnevan.restaurant.common.StringResources;
import com.calnevan.restaurant.model.ItemCategory;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class MenuTypeContentAdapter extends BaseQuickAdapter<ItemCategory, BaseViewHolder> implements DraggableModule {

    public MenuTypeContentAdapter(List<ItemCategory> datas) {
        super(R.layout.menutype_content_item_view, datas);
        Intrinsics.checkNotNullParameter(datas, "datas");
        this.addChildClickViewIds(R.id.categoryTop);
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemCategory item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        holder.setText(R.id.menuTypenameTextView, item.getName());
        String temp = item.getNameFR();
        // A null nameFR becomes an empty string, so a recycled row never shows the previous
        // category's text.
        holder.setText(R.id.menuTypenameFrTextView, temp==null?"":temp);
        // The count is passed as text to the categoryFoodSize string template.
        holder.setText(R.id.menuItemNum, StringResources.getStringWithArg(R.string.categoryFoodSize, String.valueOf(item.getCurrentCategoryFodSize())));
        LinearLayout categoryOrder = (LinearLayout) holder.getView(R.id.categoryOrder);
        TextView categoryTop = (TextView) holder.getView(R.id.categoryTop);
        ImageView arrow = (ImageView) holder.getView(R.id.iv_arrow);
        if (item.getCurrentState()) {
            arrow.setVisibility(View.GONE);
            categoryOrder.setVisibility(View.VISIBLE);
            // In this state the first row never shows categoryTop, and every other row does.
            if (this.getItemPosition(item) == 0) {
                categoryTop.setVisibility(View.GONE);
                return;
            } else {
                categoryTop.setVisibility(View.VISIBLE);
                return;
            }
        }
        // In the other state the arrow comes back and the order controls are hidden.
        arrow.setVisibility(View.VISIBLE);
        categoryOrder.setVisibility(View.GONE);
    }
}
