/*
 * Each child view is a label inflated from item_label, and labels holds the data of the child at
 * the same index, so a position means both. All selection goes through setLabelSelect, which
 * changes a label only when its state differs and only then calls the listener. select clears
 * every other label before setting the new one, so the listener hears the clears first. onMeasure
 * and onLayout place the labels left to right and start a new row when the next label would pass
 * the width.
 */
package com.calnevan.restaurant.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnevan.restaurant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Text labels laid out in rows that wrap, with single selection: tapping a label selects it and
 * clears the one selected before, tapping the selected label clears it. Every change of a
 * label's selection is reported to the listener.
 */
public class LabelsView extends ViewGroup implements View.OnClickListener {

    /** Gives the text shown for one item. */
    public interface LabelTextProvider<T> {
        /**
         * Gets the label view as well, so a provider can style it while giving its text.
         */
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    /**
     * Kept parallel to the children: setLabels adds each item and its view together, and
     * removeAllViews and clear empty both.
     */
    private final List<Object> labels = new ArrayList<>();
    private final int spacing;
    private OnLabelSelectChangeListener labelSelectChangeListener;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    /** Replaces the labels; none is selected afterwards. */
    public <T> void setLabels(List<T> list, LabelTextProvider<T> provider) {
        // Views are removed without calls to the listener, so a label that was selected vanishes
        // unreported.
        removeAllViews();
        labels.clear();
        if (list == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int position = 0; position < list.size(); position++) {
            TextView label = (TextView) inflater.inflate(R.layout.item_label, this, false);
            label.setText(provider.getLabelText(label, position, list.get(position)));
            label.setOnClickListener(this);
            labels.add(list.get(position));
            addView(label);
        }
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        labelSelectChangeListener = listener;
    }

    /** Selects the first of the positions that has a label. */
    public void setSelects(int... positions) {
        // Positions out of range are skipped; with none in range, or none given, the current
        // selection stays.
        for (int position : positions) {
            if (position >= 0 && position < getChildCount()) {
                select(position);
                return;
            }
        }
    }

    public void clearAllSelect() {
        for (int position = 0; position < getChildCount(); position++) {
            setLabelSelect(position, false);
        }
    }

    @Override
    public void onClick(View view) {
        int position = indexOfChild(view);
        if (view.isSelected()) {
            setLabelSelect(position, false);
        } else {
            select(position);
        }
    }

    private void select(int position) {
        for (int other = 0; other < getChildCount(); other++) {
            if (other != position) {
                setLabelSelect(other, false);
            }
        }
        setLabelSelect(position, true);
    }

    private void setLabelSelect(int position, boolean isSelect) {
        TextView label = (TextView) getChildAt(position);
        // The early return means clearAllSelect and select report only labels that really change.
        if (label.isSelected() == isSelect) {
            return;
        }
        label.setSelected(isSelect);
        if (labelSelectChangeListener != null) {
            labelSelectChangeListener.onLabelSelectChange(label, labels.get(position), isSelect, position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no limit, so every label stays on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // Example: 8 dp spacing at density 3 is 24 px; with 300 px free and labels 100 px
            // wide, the row holds 100 + 24 + 100 = 224, and a third label would make 348, so it
            // starts the next row.
            if (lineWidth > 0 && bounded && lineWidth + spacing + childWidth > maxWidth) {
                height += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last row's height is added after the loop, since the loop adds a row's height only
        // when it wraps.
        height += lineHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            // The same rule as onMeasure: x already counts the spacing after the last label, and a
            // row's first label is never moved down, even when it is wider than the row.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + child.getMeasuredHeight());
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
