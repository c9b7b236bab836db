// Stand-in for the Matisse image picker, written for this app: the picker screen. It lists the
// device's pictures from MediaStore (of the chosen types) in a plain ListView built in code. A tap
// runs the added filters; if none refuses, it finishes with RESULT_OK and the picked content Uri
// and file path under EXTRA_RESULT_SELECTION and EXTRA_RESULT_SELECTION_PATH.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";

    private final List<Item> items = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private SelectionSpec spec;
    private CheckBox originalBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spec = SelectionSpec.getInstance();
        if (spec.orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(spec.orientation);
        }
        loadPictures();

        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setPadding(padding, padding, padding, padding);
        title.setText("Pictures");
        root.addView(title);

        if (spec.originalable) {
            originalBox = new CheckBox(this);
            originalBox.setText("Original");
            originalBox.setOnCheckedChangeListener((button, isChecked) -> {
                if (spec.onCheckedListener != null) {
                    spec.onCheckedListener.onCheck(isChecked);
                }
            });
            root.addView(originalBox);
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(position);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView empty = new TextView(this);
        empty.setPadding(padding, padding, padding, padding);
        empty.setText("No pictures found");
        root.addView(empty, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setEmptyView(empty);

        setContentView(root);
    }

    private void loadPictures() {
        String[] projection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATA,
        };
        Cursor cursor = null;
        try {
            // Only the Images table is read, so video types in mimeTypeSet never appear; Matisse
            // reads MediaStore's Files table and lists videos too.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return;
            }
            int nameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            while (cursor.moveToNext()) {
                Item item = Item.valueOf(cursor);
                if (!wanted(item.mimeType)) {
                    continue;
                }
                String path = dataColumn < 0 ? null : cursor.getString(dataColumn);
                String name = nameColumn < 0 ? null : cursor.getString(nameColumn);
                items.add(item);
                paths.add(path);
                names.add(name != null ? name : item.getContentUri().toString());
            }
        } catch (RuntimeException e) {
            // No permission or no media provider: the list stays empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean wanted(String mimeType) {
        if (spec.mimeTypeSet == null || spec.mimeTypeSet.isEmpty()) {
            return true;
        }
        for (MimeType type : spec.mimeTypeSet) {
            if (type.matches(mimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One tap ends the pick with a single item, and maxSelectable, countable and the image engine
     * go unused; Matisse lets the user check up to maxSelectable items and confirm with an apply
     * button.
     */
    private void pick(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        Item item = items.get(position);
        for (Filter filter : spec.filters) {
            IncapableCause cause = filter.filter(this, item);
            if (cause != null) {
                IncapableCause.handleCause(this, cause);
                return;
            }
        }
        boolean original = originalBox != null && originalBox.isChecked();
        if (original && spec.originalMaxSize != Integer.MAX_VALUE
                && item.size > (long) spec.originalMaxSize * 1024L * 1024L) {
            IncapableCause.handleCause(this,
                    new IncapableCause("The original is larger than " + spec.originalMaxSize + " MB"));
            return;
        }

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(item.getContentUri());
        ArrayList<String> pathList = new ArrayList<>();
        pathList.add(paths.get(position));
        // Called once, just before finishing, while Matisse calls it each time the checked set
        // changes.
        if (spec.onSelectedListener != null) {
            spec.onSelectedListener.onSelected(new ArrayList<>(uris), new ArrayList<>(pathList));
        }

        Intent result = new Intent();
        result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris);
        result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, pathList);
        result.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, original);
        setResult(RESULT_OK, result);
        finish();
    }
}
