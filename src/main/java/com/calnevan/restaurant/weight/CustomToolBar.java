/*
 * The constructor builds all three child views: the two icons through addIcon, hidden, and the
 * title. The setters then only change their content and visibility, or the title's gravity.
 * Setting a click listener does not show an icon, so setLeftIcon or setSettingIcon must be called
 * for the icon to be seen.
 */
package com.calnevan.restaurant.weight;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * The screens' title bar: a title, an icon on the left (back or search) and a settings icon on
 * the right. The icons stay hidden until they are given.
 */
public final class CustomToolBar extends Toolbar {

    private final TextView titleView;
    private final ImageView leftIcon;
    private final ImageView settingIcon;

    public CustomToolBar(Context context) {
        this(context, null);
    }

    public CustomToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Zero insets let the icons reach the bar's edges.
        setContentInsetsRelative(0, 0);
        // 48 dp in pixels: at density 2 the icons are 96 px square.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        leftIcon = addIcon(context, size, Gravity.START | Gravity.CENTER_VERTICAL);
        settingIcon = addIcon(context, size, Gravity.END | Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        // 18 sp, since setTextSize with one argument takes scaled pixels.
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private ImageView addIcon(Context context, int size, int gravity) {
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A quarter of the side, so at 96 px each edge gets 24 px and the picture fits the 48 px
        // middle.
        int padding = size / 4;
        icon.setPadding(padding, padding, padding, padding);
        icon.setVisibility(View.GONE);
        addView(icon, new LayoutParams(size, size, gravity));
        return icon;
    }

    /** Shows the title, in the middle of the bar when centered, else after the left icon. */
    public void setTitleText(String title, boolean centered) {
        titleView.setText(title);
        // The params set in the constructor are Toolbar.LayoutParams, so the cast holds.
        LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        params.gravity = centered ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams(params);
    }

    public void setLeftIcon(int drawableRes) {
        leftIcon.setImageResource(drawableRes);
        leftIcon.setVisibility(View.VISIBLE);
    }

    public void setLeftIconOnClickListener(View.OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
    }

    public void setSettingIcon(int drawableRes) {
        settingIcon.setImageResource(drawableRes);
        settingIcon.setVisibility(View.VISIBLE);
    }

    public void setSettingIconOnClickListener(View.OnClickListener listener) {
        settingIcon.setOnClickListener(listener);
    }
}
