/*
 * Shows a message with confirm and cancel buttons and reports which one was pressed, together with
 * a stored position, to a listener. showContent sets the message and the position. Each button
 * then calls function with the clicked view, 0 for confirm or 1 for cancel, and that position, and
 * dismisses the dialog afterwards. Until setCollectAction is called the listener is
 * ShelfNoOpAction, so presses only close the dialog.
 */
package com.calnevan.restaurant.user.menu.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.ViewIds;
import com.calnevan.restaurant.base.BaseDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class DishShelfDialog extends BaseDialog {

    /**
     * Stays -1 unless showContent sets it.
     */
    private int position = -1;

    public DishShelfDialog(Activity activity) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_dish_shelf;
    }

    @Override
    public int getDialogType() {
        return 0;
    }

    // Receives the clicked view, 0 or 1 for the button pressed, and the position given to showContent
    private Function3<? super View, ? super Integer, ? super Integer, Unit> function = ShelfNoOpAction.INSTANCE;

    public final void setCollectAction(Function3<? super View, ? super Integer, ? super Integer, Unit> collectAction) {
        Intrinsics.checkNotNullParameter(collectAction, "collectAction");
        this.function = collectAction;
    }

    private static final void onConfirmClicked(DishShelfDialog this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Function3<? super View, ? super Integer, ? super Integer, Unit> collectAction = this$0.function;
        Intrinsics.checkNotNullExpressionValue(v, "it");
        // The listener runs before dismiss. One listener serves both buttons and tells them apart
        // by the 0 or 1 code.
        collectAction.invoke(v, 0, this$0.position);
        this$0.dismiss();
    }

    private static final void onCancelClicked(DishShelfDialog this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Function3<? super View, ? super Integer, ? super Integer, Unit> collectAction = this$0.function;
        Intrinsics.checkNotNullExpressionValue(v, "it");
        collectAction.invoke(v, 1, this$0.position);
        this$0.dismiss();
    }

    @Override
    public void initViews() {
        ((Button) findViewById(ViewIds.confirmButton)).setOnClickListener(v -> onConfirmClicked(this, v));
        ((Button) findViewById(ViewIds.cancelButton)).setOnClickListener(v -> onCancelClicked(this, v));
    }

    public final void showContent(String content, int position) {
        Intrinsics.checkNotNullParameter(content, "content");
        // The text goes into the contentTextView looked up in the dialog's layout, and the
        // position is kept for the next button press.
        this.position = position;
        ((TextView) findViewById(ViewIds.contentTextView)).setText(content);
    }
}
