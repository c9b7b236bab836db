/*
 * Shows one web page in a WebView under a header with a title and a back button, with a progress
 * overlay while pages load. newInstance puts the URL and title on the instance and in its
 * arguments, and onCreate reads them back. The BaseFragment hooks start the load (initViews) and
 * wire the header, JavaScript and the page-finished handler (initData). Going back asks the
 * activity to go back and posts a WebViewClosedEvent on the default EventBus. Views come from a
 * per-id cache that is cleared with the view.
 */
package com.calnevan.restaurant.common.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.ViewIds;
import com.calnevan.restaurant.base.BaseFragment;
import com.calnevan.restaurant.common.view.ViewExtensionsKt;
import com.calnevan.restaurant.model.WebViewClosedEvent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WebViewFragment extends BaseFragment {

    public static final Companion Companion = new Companion(null);

    /**
     * The view must exist at each access, or the non-null check throws. It is looked up through
     * the view cache, so a recreated view gives its own WebView.
     */
    private final Function0<WebView> webView = new Function0<WebView>() {
        @Override
        public WebView invoke() {
            WebView webView = (WebView) findCachedViewById(ViewIds.webView);
            Intrinsics.checkNotNull(webView);
            return webView;
        }
    };

    /**
     * Same rule as webView: the layout must contain this id, or the check throws.
     */
    private final Function0<FrameLayout> progressLayout = new Function0<FrameLayout>() {
        @Override
        public FrameLayout invoke() {
            FrameLayout frameLayout = (FrameLayout)findCachedViewById(ViewIds.progressLayout);
            Intrinsics.checkNotNull(frameLayout);
            return frameLayout;
        }
    };

    /**
     * Set through newInstance, and read back from its arguments when the fragment is recreated;
     * both start empty otherwise.
     */
    private String url = "";

    private String title = "";

    /**
     * When true, initData hides the header layout.
     */
    private boolean hideLayout;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private final WebView getWebView() {
        return webView.invoke();
    }

    private final FrameLayout getProgressLayout() {
        return progressLayout.invoke();
    }

    /**
     * The event is posted even when the fragment has no activity, so listeners learn of the close
     * either way.
     */
    private static final void onBackClicked(final WebViewFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        ComponentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
        EventBus.getDefault().post(new WebViewClosedEvent());
    }

    public final void loadUrl(final String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        // The loader is shown before loading and hidden by onPageFinished in the client set in
        // initData.
        ViewExtensionsKt.showLoader(getProgressLayout());
        getWebView().loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The default keeps the current value when a key is missing, so a field never becomes
            // null here.
            this.url = arguments.getString("url", this.url);
            this.title = arguments.getString("title", this.title);
        }
    }

    @Override
    public void initViews() {
        loadUrl(this.url);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        TextView textView = (TextView)findCachedViewById(ViewIds.titleText);
        // The layout must contain titleText and backButton, since neither lookup is null-checked.
        textView.setText(this.title);
        ((ImageButton)findCachedViewById(ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked(WebViewFragment.this, v);
            }
        });

        // The header is looked up only when it is to be hidden, and a missing one is skipped.
        if (this.hideLayout) {
            FrameLayout frameLayout = (FrameLayout)findCachedViewById(ViewIds.headerLayout);
            if (frameLayout != null) {
                frameLayout.setVisibility(View.GONE);
            }
        }
        getWebView().getSettings().setJavaScriptEnabled(true);
        getWebView().setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can run once for each page loaded, and each run hides the overlay
                // again.
                ViewExtensionsKt.hideLoader(WebViewFragment.this.getProgressLayout());
            }

        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web_view;
    }

    public View findCachedViewById(int id) {
        View view = this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        View findViewById = view2 == null ? null : view2.findViewById(id);
        if (findViewById == null) {
            return null;
        }
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Static entry for Java callers; same result as Companion.newInstance.
     */
    public static WebViewFragment newInstance(String url, String title) {
        return Companion.newInstance(url, title);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Stores url and title on the instance and in its arguments, which outlive a recreation.
         */
        public final WebViewFragment newInstance(String url, String title) {

            Intrinsics.checkNotNullParameter(url, "url");
            Intrinsics.checkNotNullParameter(title, "title");
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.url = url;
            webViewFragment.title = title;
            Bundle arguments = new Bundle();
            arguments.putString("url", url);
            arguments.putString("title", title);
            webViewFragment.setArguments(arguments);
            return webViewFragment;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
