package androidx.activity;

import app.web.MapLinks;
import app.web.MessageBridge;

import ir.renletia.map.MainActivity;

/**
 * Work posted to the main looper. Kind 1 hands a page message to the bridge, kind 2 loads a url
 * into the activity's WebView.
 */
public final class MainThreadTask implements Runnable {
    public final Object target;
    public final String value;
    public final int kind;

    public MainThreadTask(Object target, String value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                MessageBridge bridge = (MessageBridge) this.target;
                // The origin is read when the message is handled, so a page that navigated away
                // in the meantime loses it.
                if (MapLinks.isAppOrigin(bridge.origin)) bridge.handleMessage(this.value);
                return;
            }
            default: {
                MainActivity activity = (MainActivity) this.target;
                if (activity.webView != null) activity.webView.loadUrl(this.value);
            }
        }
    }
}
