/*
 * Shows one web page in a VideoEnabledWebView. newInstance stores the URL and a tag as arguments.
 * onCreateView configures the web view, and onActivityCreated reads the arguments, records a page
 * view named with the tag, attaches PageClient and loads the URL. PageClient shows the loading
 * view while a page loads and, when it finishes, calls the view's image click and long-click
 * hooks. onResume forwards to the web view's onResume, and onDetach reloads and then destroys it.
 */
package com.tallania.news.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.analytics.stats.StatsTracker;
import com.tallania.news.fengjie.R;
import com.tallania.news.view.VideoEnabledWebView;

import java.lang.reflect.InvocationTargetException;

public class WebViewFragment extends BaseFragment  {

    private String url;
    private String tag;
    private VideoEnabledWebView webView;
    private View loadingView;
    /**
     * Arguments are kept by the fragment framework, so the URL and tag survive the fragment being
     * re-created.
     */
    public static WebViewFragment newInstance(String url, String tag) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_url", url);
        bundle.putString("key_tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }
    private void loadUrl(){
        webView.loadUrl(url);
    }

    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must run after onCreateView, because it uses the webView field set there. The url
        // and tag fields are only filled from this point on.
        Bundle args = getArguments();
        url = args.getString("key_url");
        tag = args.getString("key_tag");
        StatsTracker.instance.trackPage(123, "WebViewFragment"+tag);
        webView.requestFocus();
        webView.setWebViewClient(new PageClient());
        loadUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_help, null);
        webView = (VideoEnabledWebView) view.findViewById(R.id.web_news);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings wSettings = webView.getSettings();
        // LOAD_NO_CACHE sends every load to the network instead of the HTTP cache.
        wSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wSettings.setJavaScriptEnabled(true);
        wSettings.setSupportZoom(true);
        wSettings.setBuiltInZoomControls(true);
        wSettings.setUseWideViewPort(true);
        // Pinch zoom works through the built-in zoom, but no on-screen zoom buttons are drawn.
        wSettings.setDisplayZoomControls(false);
        wSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // With a wide viewport and overview mode, a page is laid out at its own width and then
        // zoomed out to fit the screen.
        wSettings.setLoadWithOverviewMode(true);
        loadingView = view.findViewById(R.id.list_loading_view);
        // The loading view stays hidden until PageClient.onPageStarted shows it.
        setLoadingVisible(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The web view is destroyed here, so it must not be used after detach.
        if (webView != null) {
            webView.reload();
            webView.destroy();
        }
    }
    private class PageClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            setLoadingVisible(false);
            super.onPageFinished(view, url);
            // The hooks run after the page has finished loading, so they act on the loaded
            // document.
            webView.injectImageClickScript();
            webView.enableImageLongClick();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            setLoadingVisible(true);
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onResume() {
        // WebView.onResume is public from API 11, so it is looked up by reflection. Any lookup or
        // call failure is printed and ignored, and super.onResume still runs.
        if (webView != null && Build.VERSION.SDK_INT >= 11) {
            try {
                webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
