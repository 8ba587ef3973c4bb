/*
 * Test host activity whose WebView records every url passed to loadUrl before loading it. Tests
 * use it to read back the javascript callbacks that the media interface sends to the page.
 */
package m.client.library.addon.media;

import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import m.client.android.library.core.view.AbstractActivity;

/**
 * The host's page screen: a WebView whose every loaded url is kept.
 */
public class HostActivity extends AbstractActivity {
    public final List<String> loadedUrls = new ArrayList<>();
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this) {
            @Override
            public void loadUrl(String url) {
                loadedUrls.add(url);
                super.loadUrl(url);
            }
        };
        setContentView(webView);
    }
}
