// Stand-in for the Freshchat SDK, written for this app: the FAQ screen opened by
// Freshchat.showFAQs. A plain screen with a title and a line of text, built in code.
package com.freshchat.consumer.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FAQCategoryListActivity extends Activity {

    public static final String EXTRA_TAGS = "com.freshchat.consumer.sdk.extra.TAGS";
    public static final String EXTRA_TITLE = "com.freshchat.consumer.sdk.extra.TITLE";
    public static final String EXTRA_FILTER_TYPE = "com.freshchat.consumer.sdk.extra.FILTER_TYPE";
    public static final String EXTRA_SHOW_CONTACT_US = "com.freshchat.consumer.sdk.extra.SHOW_CONTACT_US";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ArrayList<String> tags = getIntent().getStringArrayListExtra(EXTRA_TAGS);
        boolean contactUs = getIntent().getBooleanExtra(EXTRA_SHOW_CONTACT_US, false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView heading = new TextView(this);
        heading.setTextSize(20);
        heading.setText(TextUtils.isEmpty(title) ? "FAQ" : title);
        root.addView(heading);

        TextView body = new TextView(this);
        String text = "No articles yet.";
        if (tags != null && !tags.isEmpty()) {
            text += "\nTopics: " + TextUtils.join(", ", tags);
        }
        body.setText(text);
        root.addView(body);

        if (contactUs) {
            TextView contact = new TextView(this);
            contact.setText("Contact us");
            root.addView(contact);
        }

        setContentView(root);
    }
}
