package net.caltano.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selledex.ui.PageRequest;

/**
 * A web page of the news reader.
 */
public class DetailFragment extends PageRequest {
    private WebView webView;
    private String url;

    public DetailFragment() {
        titleKey = "news";
    }

    public static DetailFragment newInstance(String url) {
        DetailFragment fragment = new DetailFragment();
        fragment.url = url;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        webView = new WebView(view.getContext());
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) view.findViewById(R.id.content)).addView(webView);
        webView.loadUrl(url);
        return view;
    }

    public void load(String url) {
        this.url = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
