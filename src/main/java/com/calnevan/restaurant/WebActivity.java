/*
 * Shows a single web page inside the app. Callers open it through companion.start, which puts the
 * URL into the launching Intent; onCreate reads the URL back, shows a loader over the container
 * and loads the page. initViews must run before anything uses webView or webViewContainer, because
 * it is the only place those fields are assigned, and the uninitialized-property branches throw
 * otherwise. The WebViewClient hides the loader when a page finishes. The back button closes the
 * activity instead of going back in WebView history.
 */
package com.calnevan.restaurant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevan.restaurant.common.view.ViewExtensionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WebActivity extends AppCompatActivity {
    /**
     * Both views are assigned only in initViews and are read by onCreate and by the WebViewClient
     * callback.
     */
    private WebView webView;
    private FrameLayout webViewContainer;

    /**
     * Static entry point, so callers can open this screen without building the Intent themselves.
     */
    public static final WebActivityCompanion companion = new WebActivityCompanion(null);

    public static final class WebActivityCompanion {
        private WebActivityCompanion() {
        }

        public final void start(Context context, String url) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(url, "url");
            Intent intent = new Intent(context, WebActivity.class);
            // The key "extra_url" must match the one read in onCreate; if it does not, the page
            // stays blank.
            intent.putExtra("extra_url", url);
            context.startActivity(intent);
        }

        public WebActivityCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final void initViews() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WebActivity.onBackButtonClicked(WebActivity.this, view);
            }
        });
        View findViewById = findViewById(R.id.webView);
        // Fails at once if activity_web has no view with this id, rather than later on first use.
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.webView)");
        this.webView = (WebView) findViewById;
        View findViewById2 = findViewById(R.id.webViewContainer);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.webViewContainer)");
        this.webViewContainer = (FrameLayout) findViewById2;
        WebView webView = this.webView;
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs after a page load completes and removes the loader that onCreate shows
                    // before calling loadUrl.
                    super.onPageFinished(view, url);
                    FrameLayout webViewContainer = WebActivity.this.webViewContainer;
                    if (webViewContainer != null) {
                        ViewExtensionsKt.hideLoader(webViewContainer);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webViewContainer");
                        throw null;
                    }
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }

    private static final void onBackButtonClicked(WebActivity webActivity, View view) {
        Intrinsics.checkNotNullParameter(webActivity, "this$0");
        webActivity.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web);
        initViews();
        // With no URL extra, nothing is loaded and no loader is shown, which leaves an empty
        // WebView.
        String url = getIntent().getStringExtra("extra_url");
        if (url != null) {
            FrameLayout frameLayout = this.webViewContainer;
            if (frameLayout != null) {
                // The loader goes up before loadUrl so that the onPageFinished callback set in
                // initViews is what removes it.
                ViewExtensionsKt.showLoader(frameLayout);
                WebView webView = this.webView;
                if (webView != null) {
                    webView.loadUrl(url);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("webViewContainer");
                throw null;
            }
        }
    }
}
