package com.calnevan.restaurant.common.view;

import android.content.Context;

import i.s;
import i.x.c.p;
import i.x.d.i_2;

import java.util.LinkedHashMap;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public final class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    private float minScale;
    private p<? super Integer, ? super Integer, s> listener;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        new LinkedHashMap<>();
        minScale = 0.75f;
        // The default listener does nothing, so b and f can call it before any listener is set.
        listener = NoOpPageListener.INSTANCE;
    }

    @Override
    public void b(int index, int totalCount) {
        super.b(index, totalCount);
        // Passes 1 here and 0 in f, together with totalCount. index is not forwarded.
        listener.b(1, totalCount);
    }

    @Override
    public void c(int index, int totalCount, float leavePercent,
            boolean leftToRight) {
        super.c(index, totalCount, leavePercent, leftToRight);
        // Scale rises linearly from minScale at leavePercent 0 to 1 at leavePercent 1. With 0.75
        // and 0.5 it is 0.875.
        setScaleX(
                minScale + (1.0f - minScale) * leavePercent);
        setScaleY(
                minScale + (1.0f - minScale) * leavePercent);
    }

    @Override
    public void f(int index, int totalCount) {
        super.f(index, totalCount);
        listener.b(0, totalCount);
    }

    @Override
    public void g(int index, int totalCount, float enterPercent,
            boolean leftToRight) {
        super.g(index, totalCount, enterPercent, leftToRight);
        // Scale falls from 1 at enterPercent 0 to minScale at 1. With 0.75 and 0.5 it is 0.875.
        setScaleX(1.0f + (minScale - 1.0f) * enterPercent);
        setScaleY(1.0f + (minScale - 1.0f) * enterPercent);
    }

    public final float getMinScale() {
        return minScale;
    }

    public final void setBadgeChangeListenr(p<? super Integer, ? super Integer, s> entureCollectAction) {
        i_2.e(entureCollectAction, "entureCollectAction");
        listener = entureCollectAction;
    }

    public final void setMinScale(float minScale) {
        this.minScale = minScale;
    }


}
