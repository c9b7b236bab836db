/*
 * Binds each SelectableCategory to a category_select_item row. The row shows the category name,
 * and the item's select state decides two things: whether the check image is shown, and whether
 * the name is drawn in the highlight colour or in black. BaseQuickAdapter holds the data list and
 * calls convert for each row it binds.
 */
package com.calnevan.restaurant.user.menu.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnevan.restaurant.R;
import com.calnevan.restaurant.model.SelectableCategory;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CategorySelectAdapter extends BaseQuickAdapter<SelectableCategory, BaseViewHolder> {
    public CategorySelectAdapter(List<SelectableCategory> datas) {
        super(R.layout.category_select_item, datas);
        Intrinsics.checkNotNullParameter(datas, "datas");
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter
    protected void convert(BaseViewHolder holder, SelectableCategory item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        TextView categoryName = (TextView) holder.getView(R.id.select_category_name);
        ImageView selectImage = (ImageView) holder.getView(R.id.select_image);
        if (categoryName != null) {
            categoryName.setText(item.getCategoryName());
        }
        // Both branches set the image visibility and the text colour, so a recycled row that was
        // selected before does not keep its check mark or highlight colour when it now shows an
        // unselected category.
        if (item.getSelectState()) {
            if (selectImage != null) {
                selectImage.setVisibility(View.VISIBLE);
            }
            if (categoryName != null) {
                categoryName.setTextColor(getContext().getResources().getColor(R.color.d3376FF));
                return;
            }
            return;
        }
        if (selectImage != null) {
            selectImage.setVisibility(View.GONE);
        }
        if (categoryName != null) {
            categoryName.setTextColor(getContext().getResources().getColor(R.color.black));
        }
    }
}
