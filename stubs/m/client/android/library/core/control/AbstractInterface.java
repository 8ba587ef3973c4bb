/*
 * Stand-in for the host hybrid-app framework (not ours, not served): a small working
 * replacement of the host's base class for script interfaces.
 */
package m.client.android.library.core.control;

import android.webkit.WebView;

import m.client.android.library.core.view.AbstractActivity;

public class AbstractInterface {

    protected AbstractActivity callerObject;
    protected WebView webView;

    public AbstractInterface(AbstractActivity callerObject, WebView webView) {
        this.callerObject = callerObject;
        this.webView = webView;
    }
}
