/*
 * Static entry points: one wraps a WebView provider from the loaded factory, the other asks
 * WebViewCompat for the system WebView package.
 */
package browser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import androidx.webkit.WebViewCompat;

import app.webviewcompat.ProviderFactoryLoader;
import app.webviewcompat.WebViewProviderWrapper;

public abstract class WebViewSupport {
    public static WebViewProviderWrapper getProvider(WebView view) {
        // Each call creates a new provider through ProviderFactoryLoader.factory and wraps it.
        return new WebViewProviderWrapper(ProviderFactoryLoader.factory.createWebView(view));
    }

    /** The system WebView package, or null when there is none. */
    public static PackageInfo getCurrentPackage(Context context) {
        return WebViewCompat.getCurrentWebViewPackage(context);
    }
}
