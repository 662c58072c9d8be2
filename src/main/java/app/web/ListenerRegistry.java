/*
 * Back-press callback bound to the main activity: it steps back through the WebView history and,
 * once none remains, shows the activity's prompt dialog.
 */
package app.web;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;

import ir.renletia.map.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry extends OnBackPressedCallback {
    public OnBackPressedDispatcher dispatcher;
    public final MainActivity activity;
    public final CopyOnWriteArrayList listeners;

    public ListenerRegistry(MainActivity mainActivity) {
        // Passing true creates the callback enabled, so once added to a dispatcher it consumes
        // every back press.
        super(true);
        this.activity = mainActivity;
        this.listeners = new CopyOnWriteArrayList();
    }

    /**
     * Back walks the WebView's history first; with none left it asks before leaving.
     */
    @Override
    public final void handleOnBackPressed() {
        // A null webView, as left by MapWebViewClient after a render-process crash, goes straight
        // to the prompt.
        if (activity.webView != null && activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            MainActivity.showPromptDialog(activity);
        }
    }
}
