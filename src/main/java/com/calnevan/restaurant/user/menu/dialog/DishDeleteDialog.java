/*
 * Shows a message with confirm and cancel buttons and reports the answer to a listener. The caller
 * stores a message and a list position with showContent. Either button then passes the clicked
 * view, a code and that position to function, and dismisses the dialog afterwards. initViews wires
 * the two buttons, and showContent writes into the contentTextView found with findViewById.
 */
package com.calnevan.restaurant.user.menu.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.ViewIds;
import com.calnevan.restaurant.base.BaseDialog;
import com.calnevan.restaurant.common.StringResources;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class DishDeleteDialog extends BaseDialog {

    /**
     * -1 means no row. showContent overwrites it, and the value is passed unchanged to the
     * listener.
     */
    private int position = -1;

    public DishDeleteDialog(Activity activity) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_dish_delete;
    }

    @Override
    public int getDialogType() {
        return 0;
    }

    // Receives the clicked view, 0 or 1 for the button pressed, and the position given to showContent
    private Function3<? super View, ? super Integer, ? super Integer, Unit> function = DeleteNoOpAction.INSTANCE;

    // Bit 1 of mask selects the default text, bit 2 the default position
    public static void showContentWithDefaults(DishDeleteDialog dishDeleteDialog, String content, int position, int mask, Object ignored) {
        // Example: mask 3 ignores both arguments and shows the dishDelete text with position -1.
        // Mask 2 keeps content but resets the position to -1.
        if ((mask & 1) != 0) {
            content = StringResources.getString(R.string.dishDelete);
        }
        if ((mask & 2) != 0) {
            position = -1;
        }
        dishDeleteDialog.showContent(content, position);
    }

    public final void setCollectAction(Function3<? super View, ? super Integer, ? super Integer, Unit> collectAction) {
        Intrinsics.checkNotNullParameter(collectAction, "collectAction");
        this.function = collectAction;
    }

    private static final void onConfirmClicked(DishDeleteDialog this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Function3<? super View, ? super Integer, ? super Integer, Unit> collectAction = this$0.function;
        Intrinsics.checkNotNullExpressionValue(v, "it");
        // Code 0 marks confirm. The listener runs before dismiss, so it sees the dialog still
        // showing.
        collectAction.invoke(v, 0, this$0.position);
        this$0.dismiss();
    }

    private static final void onCancelClicked(DishDeleteDialog this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Function3<? super View, ? super Integer, ? super Integer, Unit> collectAction = this$0.function;
        Intrinsics.checkNotNullExpressionValue(v, "it");
        // Code 1 marks cancel.
        collectAction.invoke(v, 1, this$0.position);
        this$0.dismiss();
    }

    @Override
    public void initViews() {
        ((Button) findViewById(ViewIds.confirmButton)).setOnClickListener(v -> onConfirmClicked(this, v));
        ((Button) findViewById(ViewIds.cancelButton)).setOnClickListener(v -> onCancelClicked(this, v));
    }

    public final void showContent(String content) {
        // Without a position, the listener later receives -1.
        showContent(content, -1);
    }

    public final void showContent(String content, int position) {
        Intrinsics.checkNotNullParameter(content, "content");
        this.position = position;
        ((TextView) findViewById(ViewIds.contentTextView)).setText(content);
    }
}
