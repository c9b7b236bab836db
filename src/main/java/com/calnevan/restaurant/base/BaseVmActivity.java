/*
 * Activity base that gets its ViewModel from an activity-scoped ViewModelProvider, using the class
 * that resolveSuperTypeArgument returns for this subclass; the provider returns the same instance
 * across configuration changes.
 */
package com.calnevan.restaurant.base;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calnevan.restaurant.common.CommonUtilsKt;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseVmActivity<VM extends ViewModel> extends BaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        // Requested before super.onCreate, so the view model exists by the time initData and
        // onAfterCreate run.
        setViewModel(createViewModel());
        super.onCreate(bundle);
    }

    public final void setViewModel(VM vm) {
        Intrinsics.checkNotNullParameter(vm, "<set-?>");
    }

    private final VM createViewModel() {
        ViewModel viewModel = new ViewModelProvider(this).get((Class) CommonUtilsKt.resolveSuperTypeArgument(this));
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(this).get(getVmClazz(this))");
        return (VM) viewModel;
    }
}
