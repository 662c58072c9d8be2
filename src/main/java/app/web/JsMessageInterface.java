/*
 * Object exposed to page JavaScript. Each postMessage call carries a JSON string from the page to
 * the given MessageBridge.
 */
package app.web;

import android.webkit.JavascriptInterface;

import kotlin.jvm.internal.Intrinsics;

public final class JsMessageInterface {
 
    public final MessageBridge bridge;
 
    public JsMessageInterface(MessageBridge bridge) {
        Intrinsics.checkNotNullParameter(bridge, "bridge");
        this.bridge = bridge;
    }
 
    // JS bridge requires a public @JavascriptInterface method on the added object
    @JavascriptInterface
    public final void postMessage(String json) {
        // WebView calls interface methods off the main thread, so the work is posted to the
        // bridge's main-looper handler.
        MessageBridge t = this.bridge;
        t.handler.post(new androidx.activity.MainThreadTask(t, json, 1));
    }
 
}
