/*
 * Wraps a single WebViewPart so it can be passed as a path handler.
 */
package app.pathhandler;

import androidx.lifecycle.WebViewPart;

public final class HandlerEntry {
    public final WebViewPart handler;

    public HandlerEntry(WebViewPart handler) {
        this.handler = handler;
    }
}
