package com.calnevan.restaurant.common.view;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public final class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    private float minScale;
    private Function2<? super Integer, ? super Integer, Unit> listener;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        minScale = 0.75f;
        // The default listener does nothing, so onSelected and onDeselected can call it before any listener is set.
        listener = NoOpPageListener.INSTANCE;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        // Passes 1 here and 0 in onDeselected, together with totalCount. index is not forwarded.
        listener.invoke(1, totalCount);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent,
            boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Scale rises linearly from minScale at enterPercent 0 to 1 at enterPercent 1. With 0.75
        // and 0.5 it is 0.875.
        setScaleX(
                minScale + (1.0f - minScale) * enterPercent);
        setScaleY(
                minScale + (1.0f - minScale) * enterPercent);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        listener.invoke(0, totalCount);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent,
            boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Scale falls from 1 at leavePercent 0 to minScale at 1. With 0.75 and 0.5 it is 0.875.
        setScaleX(1.0f + (minScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (minScale - 1.0f) * leavePercent);
    }

    public final float getMinScale() {
        return minScale;
    }

    public final void setBadgeChangeListenr(Function2<? super Integer, ? super Integer, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

    public final void setMinScale(float minScale) {
        this.minScale = minScale;
    }


}
