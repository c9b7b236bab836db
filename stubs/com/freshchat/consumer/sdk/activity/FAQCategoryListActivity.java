// Stand-in for the Freshchat SDK, written for this app: the FAQ screen opened by
// Freshchat.showFAQs. A plain screen with a title and a line of text, built in code.
package com.freshchat.consumer.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FAQCategoryListActivity extends Activity {

    public static final String EXTRA_TAGS = "com.freshchat.consumer.sdk.extra.TAGS";
    public static final String EXTRA_TITLE = "com.freshchat.consumer.sdk.extra.TITLE";
    public static final String EXTRA_FILTER_TYPE = "com.freshchat.consumer.sdk.extra.FILTER_TYPE";
    public static final String EXTRA_SHOW_CONTACT_US = "com.freshchat.consumer.sdk.extra.SHOW_CONTACT_US";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = ConversationListActivity.screen(this, "FAQ", "No articles yet.");
        // Plain text that opens nothing, unlike the SDK's contact-us entry; the filter type extra
        // is never read.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CONTACT_US, false)) {
            TextView contact = new TextView(this);
            contact.setText("Contact us");
            root.addView(contact);
        }
        setContentView(root);
    }
}
