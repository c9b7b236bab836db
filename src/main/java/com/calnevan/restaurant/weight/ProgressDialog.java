/*
 * A dialog whose content is the dialog_progress layout, built by BaseDialog for the given
 * activity; it binds nothing after inflation and reports dialog type 0.
 */
package com.calnevan.restaurant.weight;

import android.app.Activity;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.base.BaseDialog;

/**
 * The waiting dialog shown while a request runs: a spinner in the middle of the screen.
 */
public final class ProgressDialog extends BaseDialog {

    public ProgressDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getDialogType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_progress;
    }

    @Override
    public void initViews() {
    }
}
