// Stand-in for the Freshchat SDK, written for this app: the conversation screen opened by
// Freshchat.showConversations. A plain screen with a title and a line of text, built in code.
package com.freshchat.consumer.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ConversationListActivity extends Activity {

    public static final String EXTRA_TAGS = "com.freshchat.consumer.sdk.extra.TAGS";
    public static final String EXTRA_TITLE = "com.freshchat.consumer.sdk.extra.TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ArrayList<String> tags = getIntent().getStringArrayListExtra(EXTRA_TAGS);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView heading = new TextView(this);
        heading.setTextSize(20);
        heading.setText(TextUtils.isEmpty(title) ? "Messages" : title);
        root.addView(heading);

        TextView body = new TextView(this);
        String text = "No conversations yet.";
        if (tags != null && !tags.isEmpty()) {
            text += "\nTopics: " + TextUtils.join(", ", tags);
        }
        body.setText(text);
        root.addView(body);

        setContentView(root);
    }
}
