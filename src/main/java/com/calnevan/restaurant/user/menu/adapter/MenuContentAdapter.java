/*
 * Renders menu dishes as rows whose controls depend on each item's batch state, and can colour a
 * search term inside each dish name. A caller sets the term with setSearchState and then refreshes
 * the list. On each bind, convert reads searchText and highlightEnabled and, when highlighting is
 * on, passes the name through highlightKeyword. Taps on the switch, arrow and dispTop views reach
 * the adapter's child-click listener because the constructor registers their ids. DraggableModule
 * lets the list enable drag reordering of rows.
 */
package com.calnevan.restaurant.user.menu.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calnevan.restaurant.R;
import com.calnevan.restaurant.common.FormatUtils;
import com.calnevan.restaurant.common.log.AppLogger;
import com.calnevan.restaurant.common.view.ImageViewExtKt;
import com.calnevan.restaurant.model.MenuItem;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MenuContentAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> implements DraggableModule {

    /**
     * The term that highlightKeyword matches literally; it starts empty.
     */
    private String searchText;

    /**
     * False by default, so names are shown plain until setSearchState turns highlighting on.
     */
    private boolean highlightEnabled;

    public MenuContentAdapter(List<MenuItem> datas) {
        super(R.layout.menucontent_item_view, datas);
        Intrinsics.checkNotNullParameter(datas, "datas");
        // Registering these ids sends taps on the availability switch, the arrow and dispTop to
        // the child-click listener set on the adapter.
        this.addChildClickViewIds(R.id.switchImageView, R.id.arrowImageView, R.id.dispTop);
        this.searchText = "";
    }

    @Override
    protected void convert(BaseViewHolder holder, MenuItem item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        if (this.highlightEnabled) {
            holder.setText(R.id.menunameTextView, this.highlightKeyword(item.i18nName(), this.searchText));
        } else {
            holder.setText(R.id.menunameTextView, item.i18nName());
        }
        holder.setText(R.id.priceTextView, FormatUtils.formatEuro(item.getPrice()));
        String image = item.getImage();
        if (image != null) {
            ImageViewExtKt.loadFoodImage((ImageView) holder.getView(R.id.menuiconImageView), image);
        }
        ImageView imageView2 = (ImageView) holder.getView(R.id.switchImageView);
        // The switch's selected flag carries the dish's availability.
        imageView2.setSelected(item.getIsAvailable());
        // The tip is only shown under the last dish
        LinearLayout dishTip = (LinearLayout) holder.getView(R.id.dishTip);
        // Example: with 5 dishes, only the row at position 4 gives 4 + 1 == 5 and shows the tip.
        // Every other row hides it, so a recycled row that used to be last does not keep the tip.
        if (this.getItemPosition(item) + 1 == this.getData().size()) {
            dishTip.setVisibility(View.VISIBLE);
        } else {
            dishTip.setVisibility(View.GONE);
        }
        ImageView selectButton = (ImageView) holder.getView(R.id.selectButton);
        ImageView arrowImageView = (ImageView) holder.getView(R.id.arrowImageView);
        ImageView swipeImage = (ImageView) holder.getView(R.id.swipeImage);
        TextView top = (TextView) holder.getView(R.id.dispTop);
        ImageView switchImageView = (ImageView) holder.getView(R.id.switchImageView);
        // The select button's drawable is set in every state, even in states 0 and 2, which hide
        // the button.
        if (item.getSelectCurrent()) {
            selectButton.setBackgroundResource(R.mipmap.batch_select);
        } else {
            selectButton.setBackgroundResource(R.mipmap.batch_empty);
        }
        // A state other than 0, 1 or 2 leaves every view as the recycled row had it.
        switch (item.getCurrentBatchState()) {
            // State 0 shows the arrow and the availability switch. State 1 swaps the arrow for the
            // select button. State 2 shows only swipeImage and dispTop.
            case 0:
                selectButton.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.VISIBLE);
                swipeImage.setVisibility(View.GONE);
                top.setVisibility(View.GONE);
                switchImageView.setVisibility(View.VISIBLE);
                break;
            case 1:
                selectButton.setVisibility(View.VISIBLE);
                swipeImage.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.GONE);
                switchImageView.setVisibility(View.VISIBLE);
                top.setVisibility(View.GONE);
                break;
            case 2:
                swipeImage.setVisibility(View.VISIBLE);
                top.setVisibility(View.VISIBLE);
                selectButton.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.GONE);
                switchImageView.setVisibility(View.GONE);
                break;
        }
        // This runs after the switch, so it overrides state 2: the first row never shows dispTop.
        if (this.getItemPosition(item) == 0) {
            top.setVisibility(View.GONE);
        }
    }

    // Colours every occurrence of needHighStr within str
    public final Spanned highlightKeyword(String str, String needHighStr) {
        Intrinsics.checkNotNullParameter(str, "str");
        Intrinsics.checkNotNullParameter(needHighStr, "needHighStr");
        // Spans are laid on a SpannableString built from str. Pattern.quote makes regex characters
        // in the term match literally, so a term such as "1.5" matches only that exact text, and
        // matching is case-sensitive.
        SpannableString spannable = new SpannableString(str);
        Pattern pattern = Pattern.compile(Pattern.quote(needHighStr));
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(needHighStr)");
        Matcher matcher = pattern.matcher(spannable);
        Intrinsics.checkNotNullExpressionValue(matcher, "pattern.matcher(spannableString)");
        // Example: str "fish and fish" with the term "fish" gets spans at 0–4 and 9–13. find
        // resumes after each match, so overlapping occurrences are not coloured twice.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Exclusive at both ends, so text typed at either edge of a match isn't
            // coloured.
            spannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.d3376FF)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        AppLogger.instance.log(" s?.toString():" + spannable.toString() + ",::str:" + str + ",needHighStr:" + needHighStr);
        return spannable;
    }

    /**
     * This only stores the values. Rows pick them up the next time they are bound, so the caller
     * has to refresh the list after calling it.
     */
    public final void setSearchState(String searchText, boolean highlightEnabled) {
        Intrinsics.checkNotNullParameter(searchText, "searchText");
        this.searchText = searchText;
        this.highlightEnabled = highlightEnabled;
    }
}
