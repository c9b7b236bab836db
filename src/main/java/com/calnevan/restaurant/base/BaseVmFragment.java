/*
 * Fragment base whose ViewModel comes from a provider scoped to the host activity, so fragments of
 * one activity that ask for the same class share one instance. It is requested in onViewCreated
 * before the superclass runs, and getViewModel throws until then. ensureViewModel gives a way to
 * try earlier without throwing.
 */
package com.calnevan.restaurant.base;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calnevan.restaurant.common.CommonUtilsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseVmFragment<VM extends ViewModel> extends BaseFragment {
    public VM viewModel;
    /**
     * Cleared along with the base cache in clearViewCache, which onDestroyView calls.
     */
    public Map<Integer, View> viewCache2 = new LinkedHashMap();

    public final VM getViewModel() {
        VM vm = this.viewModel;
        if (vm != null) {
            return vm;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        throw null;
    }

    // Returns whether the view model was already set; otherwise tries to create it.
    public final boolean ensureViewModel() {
        if (this.viewModel != null) {
            return true;
        }
        // A failure is swallowed and leaves viewModel null, so getViewModel would still throw
        // afterwards.
        try {
            setViewModel(createViewModel());
        } catch (Exception unused) {
        }
        return false;
    }

    public final void setViewModel(VM vm) {
        Intrinsics.checkNotNullParameter(vm, "<set-?>");
        this.viewModel = vm;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Runs each time the view is created; the provider hands back the existing instance while
        // the host activity's store still holds it.
        setViewModel(createViewModel());
        super.onViewCreated(view, bundle);
    }

    private final VM createViewModel() {
        VM vm = (VM) new ViewModelProvider(getHostActivity()).get((Class) CommonUtilsKt.resolveSuperTypeArgument(this));
        Intrinsics.checkNotNullExpressionValue(vm, "ViewModelProvider(mActivity).get(getVmClazz(this))");
        return vm;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        super.clearViewCache();
        this.viewCache2.clear();
    }
}
