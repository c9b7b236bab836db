/*
 * Lets a user add a new menu category or edit an existing one, with a Chinese name, a French name
 * and an optional per-order purchase limit, and delete an existing one. Launch extras set the mode
 * ("category_add" or "category_edit"), the restaurant id and the category being edited, and edit
 * mode fills the form from that category. Saving runs validateInputs, then saveCategory checks
 * name widths and the limit and sends an add or modify request through AppSession. Deleting goes
 * through a confirmation dialog, then a check that the category holds no foods, then the delete
 * request. Every successful request posts a CategoryUpdateEvent and closes the screen.
 */
package com.calnevan.restaurant.user.menu;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.ViewIds;
import com.calnevan.restaurant.base.BaseActivity;
import com.calnevan.restaurant.common.EventBusManager;
import com.calnevan.restaurant.common.StringResources;
import com.calnevan.restaurant.common.ToastExtensionsKt;
import com.calnevan.restaurant.common.api.AppSession;
import com.calnevan.restaurant.common.event.CategoryUpdateEvent;
import com.calnevan.restaurant.common.log.AppLogger;
import com.calnevan.restaurant.model.ItemCategory;
import com.calnevan.restaurant.user.menu.dialog.DishDeleteDialog;
import com.calnevan.restaurant.weight.CustomToolBar;

import kotlin.text.StringsKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CategoryEditActivity extends BaseActivity {

    /**
     * Category passed in the "food" extra. It is null in add mode unless one was supplied, and in
     * edit mode it is changed in place and sent as the modify request.
     */
    private ItemCategory currentCategory;

    /**
     * Views already found, keyed by view id. It is filled only by findViewCached.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * The confirmation dialog is built on the first getDeleteDialog call. Later calls return the
     * same instance.
     */
    private final Lazy deleteDialogLazy = LazyKt.lazy(new kotlin.jvm.functions.Function0<DishDeleteDialog>() {
        @Override
        public final DishDeleteDialog invoke() {
            return new DishDeleteDialog(CategoryEditActivity.this);
        }
    });

    /**
     * Mode string compared in onAfterCreate and saveCategory. onAfterCreate overwrites it from the
     * extras, and with no extras it becomes null, so neither mode branch runs.
     */
    private String categoryType = "category_add";

    /**
     * Stays "" when the extras carry no restaurant id. It is copied onto new categories in add
     * mode.
     */
    private String restaurantId = "";

    public final DishDeleteDialog getDeleteDialog() {
        return (DishDeleteDialog) this.deleteDialogLazy.getValue();
    }

    public final ItemCategory getCurrentCategory() {
        return currentCategory;
    }

    public final String getRestaurantId() {
        return restaurantId;
    }

    /**
     * Sends the delete request for the current category and does nothing when there is none. The
     * progress dialog that onDeleteSuccess and onDeleteError dismiss is the one opened by
     * checkCategoryFoods.
     */
    public final void deleteCategory() {
        ItemCategory category = this.currentCategory;
        if (category != null) {
            AppSession.INSTANCE.getDefault().deleteFoodCategory(category.getId())
                    .subscribe(unit -> onDeleteSuccess(this, unit), throwable -> onDeleteError(this, throwable));
        }
    }

    /**
     * First step of deletion after the user confirms. It shows a progress dialog and loads the
     * foods in the category, and onCategoryFoodsLoaded then deletes only if that list is empty.
     */
    public final void checkCategoryFoods() {
        final ItemCategory category = this.currentCategory;
        if (category != null) {
            showProgressDialog();
            AppSession.INSTANCE.getDefault().getCategoryFoods(category.getId())
                    .subscribe(list -> onCategoryFoodsLoaded(this, list), throwable -> onCategoryFoodsError(this, throwable));

            AppLogger.instance.log("deleteCategory ");
        }
    }


    /**
     * Builds a category from the form and sends it. Add mode posts a new category, and edit mode
     * copies the values onto currentCategory and posts a modify. Either branch returns early with
     * a message when a name is wider than 100 or the limit is over 1000.
     */
    public final void saveCategory() {
        if (StringsKt.equals(categoryType, "category_add", false)) {
            final ItemCategory category = new ItemCategory();
            String text;
            EditText nameZhView = (EditText) findViewCached(ViewIds.categoryNameZh);
            String nameZh = nameZhView == null || nameZhView.getText() == null ? "" : nameZhView.getText().toString();
            // The width rule allows 100 ASCII characters or 50 wider ones, so "汤面" counts as 4. A
            // width of 0 leaves the name unset, which validateInputs already rejects when saving
            // from the button.
            int nameLn = countChineseWidth(nameZh);
            if (nameLn > 0 && nameLn <= 100) {
                category.setName(((EditText) findViewCached(ViewIds.categoryNameZh))
                        .getText().toString());
            } else if (nameLn > 100) {
                showErrorMessage(StringResources.getString(R.string.categoryNameZhTip));
                return;
            }
            EditText nameFrView = (EditText) findViewCached(ViewIds.categoryNameFr);
            nameLn = countChineseWidth(nameFrView == null || nameFrView.getText() == null ? "" : nameFrView.getText().toString());
            if (nameLn > 0 && nameLn <= 100) {
                category.setNameFR(((EditText) findViewCached(ViewIds.categoryNameFr))
                        .getText().toString());
            } else if (nameLn > 100) {
                showErrorMessage(StringResources.getString(R.string.categoryNameFrTip));
                return;
            }
            // An empty limit field means no limit, so null is stored.
            EditText limitView = (EditText) findViewCached(ViewIds.purchaseLimitNum);
            text = String.valueOf(limitView == null ? null : limitView.getText());
            if (TextUtils.isEmpty(text)) {
                category.setMaximumCountPerOrder(null);
            } else {
                // The text is parsed as a double only for the range checks. For example "1500" is
                // over 1000 and stops the save, while "1000" passes.
                double tempNum = Double.parseDouble(text);
                if (new BigDecimal(tempNum).compareTo(new BigDecimal(1000)) > 0) {
                    showErrorMessage(StringResources.getString(R.string.purchaseLimitTip));
                    return;
                } else {
                    // Only a positive value is stored. With "0" the limit is left unset on the new
                    // category.
                    if (new BigDecimal(tempNum).compareTo(new BigDecimal(0)) > 0) {
                        category.setMaximumCountPerOrder(Integer.parseInt(text));
                    }
                }
            }
            category.setRestaurantId(getRestaurantId());

            // The Chinese name is passed again alongside the category. It is read even when its
            // width kept it off the category.
            AppSession.INSTANCE.getDefault().addFoodCategory(category, nameZh)
                    .subscribe(unit -> onAddSuccess(this, unit), throwable -> onAddError(this, throwable));

        } else if (StringsKt.equals(categoryType, "category_edit", false)) {
            AppLogger.instance.log("saveButton ok: CATEGORY_EDIT");

            // Scratch object holding the validated values. Only its three fields are used, copied
            // onto currentCategory below.
            final ItemCategory category = new ItemCategory();
            EditText nameZhView = (EditText) findViewCached(ViewIds.categoryNameZh);
            int nameLn = countChineseWidth(nameZhView == null || nameZhView.getText() == null ? "" : nameZhView.getText().toString());
            if (nameLn > 0 && nameLn <= 100) {
                category.setName(((EditText) findViewCached(ViewIds.categoryNameZh))
                        .getText().toString());
            } else if (nameLn > 100) {
                showErrorMessage(StringResources.getString(R.string.categoryNameZhTip));
                return;
            }
            EditText nameFrView = (EditText) findViewCached(ViewIds.categoryNameFr);
            nameLn = countChineseWidth(nameFrView == null || nameFrView.getText() == null ? "" : nameFrView.getText().toString());
            if (nameLn > 0 && nameLn <= 100) {
                category.setNameFR(((EditText) findViewCached(ViewIds.categoryNameFr))
                        .getText().toString());
            } else if (nameLn > 100) {
                showErrorMessage(StringResources.getString(R.string.categoryNameFrTip));
                return;
            }
            EditText limitView = (EditText) findViewCached(ViewIds.purchaseLimitNum);
            String text = String.valueOf(limitView == null ? null : limitView.getText());

            if (TextUtils.isEmpty(text)) {
                category.setMaximumCountPerOrder(null);
            } else {
                double tempNum = Double.parseDouble(text);
                if (new BigDecimal(tempNum).compareTo(new BigDecimal(1000)) > 0) {
                    showErrorMessage(StringResources.getString(R.string.purchaseLimitTip));
                    return;
                } else {
                    if (new BigDecimal(tempNum).compareTo(new BigDecimal(0)) > 0) {
                        category.setMaximumCountPerOrder(Integer.parseInt(text));
                    }
                }
            }
            AppLogger.instance.log("saveButton ok: CATEGORY_EDIT 000：" + category.json());

            // All three fields are copied, including any left null because the name width was 0 or
            // the limit was empty or not positive.
            if (getCurrentCategory() != null) {
                ItemCategory currentCategory = getCurrentCategory();
                currentCategory.setName(category.getName());
                currentCategory.setNameFR(category.getNameFR());
                currentCategory.setMaximumCountPerOrder(category.getMaximumCountPerOrder());
            }
            // With no category from the extras, edit mode sends nothing and gives no message.
            ItemCategory itemCategory = getCurrentCategory();
            if (itemCategory == null) {
                return;
            }
            AppLogger.instance.log("saveButton ok: CATEGORY_EDIT 111：" + (getCurrentCategory() == null ? null : getCurrentCategory().json()));

            AppSession.INSTANCE.getDefault().modifyFoodCategory(itemCategory)
                    .subscribe(unit -> onModifySuccess(this, unit), throwable -> onModifyError(this, throwable));

        }

    }

    public final void setCategory(ItemCategory category) {
        this.currentCategory = category;
    }

    // Display width of the text: ASCII characters count as 1, all others as 2
    public final int countChineseWidth(String text) {
        // Throws if text is null, so callers replace a null text with "" first.
        Intrinsics.checkNotNullParameter(text, "text");
        boolean empty = TextUtils.isEmpty(text);
        int length = 0;
        if (empty) {
            return 0;
        }
        // The check is per UTF-16 char, so a character outside the basic plane counts as 4. For
        // example "Soupe 汤" gives 5 + 1 + 2 = 8.
        for (char ch : text.toCharArray()) {
            length += 128 > ch ? 1 : 2;
        }
        return length;
    }

    /**
     * Reads the launch extras and sets up the mode. Add mode shows the add title and hides the
     * delete button, and edit mode shows the delete button and prefills the form.
     */
    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        categoryType = bundle == null ? null : bundle.getString("category_type");
        // Falls back to "" when the bundle exists but has no restaurant id.
        String ids = bundle == null ? null : bundle.getString("restaurantId") == null ?
                "" : bundle.getString("restaurantId");
        restaurantId = ids == null ? "" : ids;
        // The "food" extra must be a serialized ItemCategory, or the cast fails.
        ItemCategory itemCategory = bundle == null ? null : (ItemCategory) bundle.getSerializable("food");
        if (itemCategory != null) {
            setCategory(itemCategory);
        }
        if (StringsKt.equals(categoryType, "category_add", false))  //add
        {
            CustomToolBar toolBar = (CustomToolBar) findViewCached(ViewIds.toolbar);
            if (toolBar != null) {
                toolBar.setTitleText(StringResources.getString(R.string.addType), true);
            }
            ((TextView) findViewCached(ViewIds.deleteButton)).setVisibility(View.GONE);

        } else if (StringsKt.equals(categoryType, "category_edit", false)) //edit
        {
            ((TextView) findViewCached(ViewIds.deleteButton)).setVisibility(View.VISIBLE);
            ItemCategory category = currentCategory;
            if (category != null) {
                ((EditText) findViewCached(ViewIds.categoryNameZh)).setText(category.getName());
                ((EditText) findViewCached(ViewIds.categoryNameFr)).setText(category.getNameFR());
                // A limit of 0 or less is treated as no limit and leaves the field empty, matching
                // how saveCategory stores only positive values.
                Number number = category.getMaximumCountPerOrder();
                if (number != null) {
                    int num = number.intValue();
                    if (num > 0) {
                        ((EditText) findViewCached(ViewIds.purchaseLimitNum)).setText(String.valueOf(num));
                    }
                }
            }
        }
    }

    /**
     * Wires the toolbar back icon, the delete dialog actions, the live width warnings on the text
     * fields, and the delete and save buttons.
     */
    @Override
    public void initData(Bundle bundle) {
        ((CustomToolBar) findViewCached(ViewIds.toolbar)).setLeftIcon(R.drawable.back);
        ((CustomToolBar) findViewCached(ViewIds.toolbar)).setTitleText(StringResources.getString(R.string.categoryEdit), true);
        ((CustomToolBar) findViewCached(ViewIds.toolbar)).setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackClick(CategoryEditActivity.this, view);
            }
        });

        if (getDeleteDialog() != null) {
            getDeleteDialog().setCollectAction(new Function3<View, Integer, Integer, Unit>() {
                @Override
                public Unit invoke(View view, Integer index, Integer position) {
                    onAction(view, index.intValue(), position.intValue());
                    return Unit.INSTANCE;
                }

                // Index 0 confirms. It closes the dialog and starts the food check that can lead
                // to deletion. Index 1 only closes the dialog, and any other index does nothing.
                private void onAction(View view, int index, int position) {
                    if (index != 0) {
                        if (index == 1) {
                            if (getDeleteDialog() != null) {
                                getDeleteDialog().dismiss();
                            }
                        }
                        return;
                    }
                    if (getDeleteDialog() != null) {
                        getDeleteDialog().dismiss();
                    }
                    checkCategoryFoods();
                }
            });
        }
        // Each watcher below only warns with a message and does not block typing. The limit is
        // enforced again in saveCategory.
        EditText nameZhView = (EditText) findViewCached(ViewIds.categoryNameZh);
        if (nameZhView != null) {
            nameZhView.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {

                    String listString = editable == null ? null : editable.toString();
                    if (listString == null) {
                        listString = "";
                    }
                    // Uses the same width rule as saveCategory, so the warning shows exactly when
                    // a save would be refused.
                    if (countChineseWidth(listString) > 100) {
                        showErrorMessage(StringResources.getString(R.string.categoryNameZhTip));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int pos, int star, int count) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int pos, int star, int count) {

                }
            });
        }
        EditText nameFrView = (EditText) findViewCached(ViewIds.categoryNameFr);
        if (nameFrView != null) {
            nameFrView.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {

                    String listString = editable == null ? null : editable.toString();
                    if (listString == null) {
                        listString = "";
                    }
                    if (countChineseWidth(listString) > 100) {
                        showErrorMessage(StringResources.getString(R.string.categoryNameFrTip));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int pos, int star, int count) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int pos, int star, int count) {

                }
            });
        }
        // This second watcher on the French field counts plain characters rather than width. For
        // example 60 Chinese characters give width 120 but length 60, so only the width watcher
        // warns.
        EditText nameFrLengthView = (EditText) findViewCached(ViewIds.categoryNameFr);
        if (nameFrLengthView != null) {
            nameFrLengthView.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    int num = editable == null ? 0 : editable.length();
                    if (num > 100) {
                        showErrorMessage(StringResources.getString(R.string.categoryNameFrTip));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int pos, int star, int count) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int pos, int star, int count) {

                }
            });
        }

        EditText purchaseLimitNum = (EditText) findViewCached(ViewIds.purchaseLimitNum);
        // Unlike the other views, a missing limit field throws here instead of being skipped.
        Intrinsics.checkNotNullExpressionValue(purchaseLimitNum, "purchaseLimitNum");
        purchaseLimitNum
                .addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable editable) {

                        String ms = editable == null ? null : editable.toString();
                        if (ms == null) {
                            ms = "";
                        }
                        String tempData = ms;
                        // Clearing the field raises no warning. Any non-empty text is parsed as a
                        // number.
                        if (!TextUtils.isEmpty(tempData)) {
                            final double tempNum = Double.parseDouble(tempData);
                            AppLogger.instance.log("tempNum:" +
                                    tempData.length() + ",,tempNum:" + tempNum);
                            // Warns only above 1000, the same limit saveCategory enforces.
                            if (new BigDecimal(tempNum).
                                    compareTo(new BigDecimal(1000)) > 0) {
                                showErrorMessage(StringResources.getString(R.string.purchaseLimitTip));
                            }
                        }
                    }

                    public void beforeTextChanged(
                            CharSequence charSequence,
                            int pos, int star, int count) {
                    }

                    public void onTextChanged(CharSequence charSequence, int pos, int star, int count) {

                    }
                });
        // Opens the confirmation dialog. Deletion itself starts only from the dialog action.
        TextView deleteButton = (TextView) findViewCached(ViewIds.deleteButton);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    onDeleteClick(CategoryEditActivity.this, view);
                }
            });
        }
        // Runs validateInputs before saveCategory.
        TextView saveButton = (TextView) findViewCached(ViewIds.saveButton);
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {

                public final void onClick(View view) {
                    onSaveClick(CategoryEditActivity.this, view);
                }
            });
        }
    }

    /**
     * Looks a view up once and reuses it. A null result is not cached, so a missing id is searched
     * again on every call.
     */
    public View findViewCached(int viewId) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(viewId);
        if (view == null) {
            View viewById = findViewById(viewId);
            if (viewById == null) {
                view = null;
            } else {
                view = viewById;
                cache.put(viewId, view);
            }
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_category_type;
    }

    /**
     * Dismisses the progress dialog, confirms with a toast, tells listeners the categories
     * changed, and closes the screen.
     */
    private static final void onDeleteSuccess(CategoryEditActivity mCategoryEditActivity, Unit unit) {
        Intrinsics.checkNotNullParameter(mCategoryEditActivity, "this$0");
        mCategoryEditActivity.dismissProgressDialog();
        ToastExtensionsKt.showToast(mCategoryEditActivity, StringResources.getString(R.string.deleteSuccess));
        EventBusManager.getDefault().post(new CategoryUpdateEvent());
        mCategoryEditActivity.finish();
    }

    /**
     * Leaves the screen open after a generic error toast and logs the failure message.
     */
    private static final void onDeleteError(CategoryEditActivity mCategoryEditActivity, Throwable throwable) {
        Intrinsics.checkNotNullParameter(mCategoryEditActivity, "this$0");
        mCategoryEditActivity.dismissProgressDialog();
        ToastExtensionsKt.showErrorToast(mCategoryEditActivity);
        AppLogger.instance.log(Intrinsics.stringPlus("del FoodCategory err: ", throwable.getMessage()));
    }

    /**
     * Both names must be non-empty, with Chinese checked first, so only the first missing one is
     * reported. Width limits are checked later in saveCategory.
     */
    private final boolean validateInputs() {
        // 1. 获取输入框文本
        EditText nameZhView = (EditText) findViewCached(ViewIds.categoryNameZh);
        String nameZh = nameZhView == null || nameZhView.getText() == null ? "" : nameZhView.getText().toString();
        EditText nameFrView = (EditText) findViewCached(ViewIds.categoryNameFr);
        String nameFr = nameFrView == null || nameFrView.getText() == null ? "" : nameFrView.getText().toString();

        // 2. 检查中文菜单名是否为空
        if (nameZh.isEmpty()) {
            showErrorMessage(getString(R.string.categoryNameEmptyTipZh));
            return false;
        }

        // 3. 检查法文菜单名是否为空
        if (nameFr.isEmpty()) {
            showErrorMessage(getString(R.string.categoryNameEmptyTipFr));
            return false;
        }
        return true;
    }

    private static final void onCategoryFoodsLoaded(CategoryEditActivity mCategoryEditActivity, List<?> list) {
        Intrinsics.checkNotNullParameter(mCategoryEditActivity, "this$0");
        mCategoryEditActivity.dismissProgressDialog();
        // Deletion goes ahead only when the category holds no foods. With one or more, the user is
        // told it cannot be deleted and nothing is sent.
        if (list.size() < 1) {
            AppLogger.instance.log("菜单可以删除");
            mCategoryEditActivity.deleteCategory();
        } else {
            AppLogger.instance.log("存在菜单，无法删除");
            mCategoryEditActivity.showErrorMessage(
                    StringResources.getString(R.string.menuCanNotDelete));
        }
    }

    /**
     * A failed food lookup shows an error toast and does not delete.
     */
    private static final void onCategoryFoodsError(CategoryEditActivity mCategoryEditActivity, Throwable throwable) {
        Intrinsics.checkNotNullParameter(mCategoryEditActivity, "this$0");
        ToastExtensionsKt.showToast(mCategoryEditActivity, StringResources.getString(R.string.errorMessage));
        mCategoryEditActivity.dismissProgressDialog();
    }

    private static final void onBackClick(CategoryEditActivity mCategoryEditActivity, View view) {
        Intrinsics.checkNotNullParameter(mCategoryEditActivity, "this$0");
        mCategoryEditActivity.finish();
    }

    private static final void onDeleteClick(CategoryEditActivity mCategoryEditActivity, View view) {
        Intrinsics.checkNotNullParameter(mCategoryEditActivity, "this$0");
        DishDeleteDialog dialog = mCategoryEditActivity.getDeleteDialog();
        if (dialog != null) {
            dialog.show();
            // Shows the category delete tip in the dialog after show(). The trailing 0, 2 and null
            // are passed as given to the dialog's defaults helper.
            DishDeleteDialog.showContentWithDefaults(dialog, StringResources.getString(R.string.categoryDeleteTip), 0, 2, null);

        }
    }

    private static final void onSaveClick(CategoryEditActivity mCategoryEditActivity, View view) {
        Intrinsics.checkNotNullParameter(mCategoryEditActivity, "this$0");
        AppLogger.instance.log("saveButton ok: ");
        // On failure validateInputs has already shown its message, so nothing is sent.
        if (mCategoryEditActivity.validateInputs()) {
            mCategoryEditActivity.saveCategory();
        }
    }

    /**
     * Shows the success text through showErrorMessage, tells listeners the categories changed, and
     * closes the screen.
     */
    private static final void onAddSuccess(CategoryEditActivity mCategoryEditActivity, Unit unit) {
        Intrinsics.checkNotNullParameter(mCategoryEditActivity, "this$0");
        AppLogger.instance.log("addFoodCategory ok: ");
        mCategoryEditActivity.showErrorMessage(StringResources.getString(R.string.dishSuccess));
        EventBusManager.getDefault().post(new CategoryUpdateEvent());
        mCategoryEditActivity.finish();
    }

    /**
     * Shows both an error toast and the failure message, logs the throwable, and keeps the form
     * open so the user can retry.
     */
    private static final void onAddError(CategoryEditActivity mCategoryEditActivity, Throwable throwable) {
        Intrinsics.checkNotNullParameter(mCategoryEditActivity, "this$0");
        ToastExtensionsKt.showErrorToast(mCategoryEditActivity);
        mCategoryEditActivity.showErrorMessage(StringResources.getString(R.string.dishFaile));
        AppLogger.instance.log(Intrinsics.stringPlus("updateFoodCategory err: ", throwable.getMessage()));
    }

    /**
     * Same outcome as a successful add: success text, update event, then the screen closes.
     */
    private static final void onModifySuccess(CategoryEditActivity mCategoryEditActivity, Unit unit) {
        Intrinsics.checkNotNullParameter(mCategoryEditActivity, "this$0");
        mCategoryEditActivity.showErrorMessage(StringResources.getString(R.string.dishSuccess));
        EventBusManager.getDefault().post(new CategoryUpdateEvent());
        mCategoryEditActivity.finish();
    }

    /**
     * Reports failure but does not log it. The form stays open, though currentCategory already
     * holds the edited values.
     */
    private static final void onModifyError(CategoryEditActivity mCategoryEditActivity, Throwable throwable) {
        Intrinsics.checkNotNullParameter(mCategoryEditActivity, "this$0");
        ToastExtensionsKt.showErrorToast(mCategoryEditActivity);
        mCategoryEditActivity.showErrorMessage(StringResources.getString(R.string.dishFaile));
    }


}
