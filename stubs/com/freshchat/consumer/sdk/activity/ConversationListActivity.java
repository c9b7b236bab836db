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
        setContentView(screen(this, "Messages", "No conversations yet."));
    }

    /** A title (the intent's, else the default) over the text and the intent's topics. */
    static LinearLayout screen(Activity activity, String defaultTitle, String emptyText) {
        String title = activity.getIntent().getStringExtra(EXTRA_TITLE);
        ArrayList<String> tags = activity.getIntent().getStringArrayListExtra(EXTRA_TAGS);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView heading = new TextView(activity);
        heading.setTextSize(20);
        heading.setText(TextUtils.isEmpty(title) ? defaultTitle : title);
        root.addView(heading);

        TextView body = new TextView(activity);
        String text = emptyText;
        if (tags != null && !tags.isEmpty()) {
            text += "\nTopics: " + TextUtils.join(", ", tags);
        }
        body.setText(text);
        root.addView(body);
        return root;
    }
}
