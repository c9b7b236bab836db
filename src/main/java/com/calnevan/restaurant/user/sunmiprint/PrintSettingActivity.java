/*
 * Shows and edits three printing preferences kept in UserPreferences: print size, print count and
 * print language. initData sets up the back arrow, the title, the two row click handlers and the
 * language spinner's adapter and listener. onAfterCreate fills the size and count labels from
 * stored values and selects the stored language row. The size and count rows each open a
 * NumberPicker dialog whose OK button writes the picked value and redraws its label. The spinner
 * writes its position on each selection, and every view lookup goes through getCachedView, which
 * memoises findViewById results in viewCache.
 */
package com.calnevan.restaurant.user.sunmiprint;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.ViewIds;
import com.calnevan.restaurant.base.BaseActivity;
import com.calnevan.restaurant.common.StringResources;
import com.calnevan.restaurant.common.UserPreferences;
import com.calnevan.restaurant.util.Logger;
import com.calnevan.restaurant.weight.CustomToolBar;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PrintSettingActivity extends BaseActivity {
    /**
     * Resource id to view, filled by getCachedView; only views that were actually found are
     * stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Spinner labels; a label's index is the number stored as the print language (0, 1 or 2).
     */
    private final String[] languageNames;
    /**
     * Holds the ArrayAdapter from LanguageAdapterFactory; it is built on the first
     * getLanguageAdapter call, not in the constructor.
     */
    private final Lazy languageAdapter;

    /**
     * Back-arrow handler installed by initData; it only ends the activity.
     */
    private static final void closeActivity(PrintSettingActivity printSettingActivity, View view) {
        Intrinsics.checkNotNullParameter(printSettingActivity, "this$0");
        printSettingActivity.finish();
    }

    /**
     * Offers sizes 13 through 18 without wrap-around. setMinValue raises the picker's starting
     * value to the minimum, so the dialog opens on 13 rather than on the saved size. Cancel has a
     * null listener, so it only dismisses and nothing is saved.
     */
    private static final void showPrintSizeDialog(PrintSettingActivity printSettingActivity, View view) {
        Intrinsics.checkNotNullParameter(printSettingActivity, "this$0");
        AlertDialog.Builder builder = new AlertDialog.Builder(printSettingActivity);
        builder.setTitle(StringResources.getString(R.string.selectPrintSize));
        NumberPicker numberPicker = new NumberPicker(printSettingActivity);
        numberPicker.setMaxValue(18);
        numberPicker.setMinValue(13);
        numberPicker.setWrapSelectorWheel(false);
        builder.setView(numberPicker);
        builder.setPositiveButton(StringResources.getString(R.string.ok),
                (dialog, which) -> savePrintSize(printSettingActivity, numberPicker, dialog, which));
        builder.setNegativeButton(StringResources.getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * OK handler. It stores the picked size, then reads it back from a fresh UserPreferences to
     * redraw the label, so the label shows the persisted value; picking 15 stores 15 and the label
     * reads 15.
     */
    private static final void savePrintSize(PrintSettingActivity printSettingActivity, NumberPicker numberPicker, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(printSettingActivity, "this$0");
        Intrinsics.checkNotNullParameter(numberPicker, "$numberPicker");
        new UserPreferences(printSettingActivity).setPrintFront(numberPicker.getValue());
        printSettingActivity.updatePrintSizeText(new UserPreferences(printSettingActivity).getPrintFront());
    }

    /**
     * Same dialog pattern for the print count, limited to 1–4 and opening on 1.
     */
    private static final void showPrintTimeDialog(PrintSettingActivity printSettingActivity, View view) {
        Intrinsics.checkNotNullParameter(printSettingActivity, "this$0");
        AlertDialog.Builder builder = new AlertDialog.Builder(printSettingActivity);
        builder.setTitle(StringResources.getString(R.string.selectPrintTime));
        NumberPicker numberPicker = new NumberPicker(printSettingActivity);
        numberPicker.setMaxValue(4);
        numberPicker.setMinValue(1);
        numberPicker.setWrapSelectorWheel(false);
        builder.setView(numberPicker);
        builder.setPositiveButton(StringResources.getString(R.string.ok),
                (dialog, which) -> savePrintTime(printSettingActivity, numberPicker, dialog, which));
        builder.setNegativeButton(StringResources.getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Stores the picked count; updatePrintTimeText takes the count from preferences rather than
     * from the picker.
     */
    private static final void savePrintTime(PrintSettingActivity printSettingActivity, NumberPicker numberPicker, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(printSettingActivity, "this$0");
        Intrinsics.checkNotNullParameter(numberPicker, "$numberPicker");
        new UserPreferences(printSettingActivity).setPrintCount(numberPicker.getValue());
        printSettingActivity.updatePrintTimeText();
    }

    public final String[] getLanguageNames() {
        return this.languageNames;
    }

    public final ArrayAdapter<String> getLanguageAdapter() {
        // Cast from the untyped Lazy. The first call runs LanguageAdapterFactory.invoke, and later
        // calls return that same adapter.
        return (ArrayAdapter) this.languageAdapter.getValue();
    }

    public final void restoreLanguageSelection() {
        // The stored index is used directly as a spinner position, so it has to be 0–2 to match an
        // entry in languageNames.
        int index = new UserPreferences(this).getPrintLanguage();
        new Logger().log(Intrinsics.stringPlus("printLanguageValue-------------: ", index));
        Spinner languageSpinner = (Spinner) getCachedView(ViewIds.languageSpinner);
        // getCachedView returns null when the layout has no such id, so the selection is skipped
        // in that case.
        if (languageSpinner != null) {
            languageSpinner.setSelection(index);
        }
    }

    /**
     * Casts and dereferences without a null check, so the layout must contain printSizeLayout.
     */
    public final void bindPrintSizeClick() {
        ((RelativeLayout) getCachedView(ViewIds.printSizeLayout)).setOnClickListener(view -> showPrintSizeDialog(this, view));
    }

    /**
     * Fills languageNames eagerly from string resources and defers the adapter. The factory reads
     * languageNames when invoked, which works because the array is assigned here before any
     * getLanguageAdapter call.
     */
    public PrintSettingActivity() {
        // Builds the language adapter lazily on first use.
        final class LanguageAdapterFactory extends Lambda<ArrayAdapter<String>> implements kotlin.jvm.functions.Function0<ArrayAdapter<String>> {
            @Override
            public final ArrayAdapter<String> invoke() {
                // Uses the activity as context and the spinner_item layout for every row.
                return new ArrayAdapter<>(PrintSettingActivity.this, R.layout.spinner_item, getLanguageNames());
            }

            LanguageAdapterFactory() {
                super(0);
            }
        }

        // Order matters: positions 0, 1 and 2 here are the values the spinner listener stores.
        this.languageNames = new String[]{
                StringResources.getString(R.string.languageChinese),
                StringResources.getString(R.string.languageFrech),
                StringResources.getString(R.string.languageCnAndFr)
        };
        this.languageAdapter = LazyKt.lazy(new LanguageAdapterFactory());
    }

    /**
     * Attaches the adapter and then the selection listener, looking the spinner up through the
     * cache each time; each step is skipped if the spinner is absent.
     */
    public final void setupLanguageSpinner() {
        Spinner languageSpinner = (Spinner) getCachedView(ViewIds.languageSpinner);
        if (languageSpinner != null) {
            languageSpinner.setAdapter(getLanguageAdapter());
        }
        Spinner languageSpinner2 = (Spinner) getCachedView(ViewIds.languageSpinner);
        if (languageSpinner2 != null) {
            languageSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Logger logger = new Logger();
                    logger.log(
                            Intrinsics.stringPlus("onItemSelected-------------: ", Integer.valueOf(position))
                    );
                    // Maps the spinner position straight to the stored language: 0, 1 and 2 each
                    // store themselves, and any other position stores nothing. For example,
                    // choosing the third label stores 2.
                    if (position != 0) {
                        if (position != 1) {
                            if (position == 2) {
                                new UserPreferences(PrintSettingActivity.this).setPrintLanguage(2);
                            }
                        } else {
                            new UserPreferences(PrintSettingActivity.this).setPrintLanguage(1);
                        }
                    } else {
                        new UserPreferences(PrintSettingActivity.this).setPrintLanguage(0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    new Logger().log("onNothingSelected");
                }
            });
        }
    }

    /**
     * Like bindPrintSizeClick, this needs printTimeLayout in the layout because there is no null
     * check.
     */
    public final void bindPrintTimeClick() {
        ((RelativeLayout) getCachedView(ViewIds.printTimeLayout)).setOnClickListener(view -> showPrintTimeDialog(this, view));
    }

    public final void updatePrintSizeText(int printFront) {
        // 13 is the default print size and is labelled as such.
        if (printFront == 13) {
            TextView printSize = (TextView) getCachedView(ViewIds.printSizeText);
            if (printSize != null) {
                StringBuilder append = new StringBuilder().append("13(");
                printSize.setText(append.append(StringResources.getString(R.string.printDefault)).append(')').toString());
            }
        } else {
            TextView printSize = (TextView) getCachedView(ViewIds.printSizeText);
            if (printSize != null) {
                printSize.setText(String.valueOf(printFront));
            }
        }
    }

    /**
     * Takes no argument and reads the count from preferences on every call; the label is
     * dereferenced without a null check.
     */
    public final void updatePrintTimeText() {
        ((TextView) getCachedView(ViewIds.printTimeText)).setText(String.valueOf(new UserPreferences(this).getPrintCount()));
    }

    @Override
    public void onAfterCreate() {
        // Syncs the size label, the count label and the spinner selection with stored preferences;
        // restoring the language relies on setupLanguageSpinner having attached the adapter.
        updatePrintSizeText(new UserPreferences(this).getPrintFront());
        updatePrintTimeText();
        restoreLanguageSelection();
    }

    @Override
    public void initData(Bundle bundle) {
        // Wires the toolbar, both row handlers and the spinner; nothing here reads preferences.
        CustomToolBar toolbar = (CustomToolBar) getCachedView(ViewIds.toolBar);
        toolbar.setLeftIcon(R.drawable.back);
        toolbar.setLeftIconOnClickListener(view -> closeActivity(this, view));
        toolbar.setTitleText(StringResources.getString(R.string.printSettingTitle), true);
        bindPrintSizeClick();
        bindPrintTimeClick();
        setupLanguageSpinner();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_printsetting;
    }

    // Finds a view by id and remembers it for later lookups.
    public View getCachedView(final int resId) {
        Map<Integer, View> cache = this.viewCache;
        View cached = cache.get(resId);
        // On a miss the view tree is queried and only a found view is cached, so a missing id
        // returns null and is looked up again on every later call.
        if (cached == null) {
            cached = findViewById(resId);
            if (cached != null) {
                cache.put(resId, cached);
            }
        }
        return cached;
    }
}
