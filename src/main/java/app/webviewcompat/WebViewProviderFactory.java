/*
 * Contract for a WebView provider factory: it creates a per-WebView provider and supplies the
 * converter, the supported feature names, the statics and the service worker controller.
 * ProviderFactoryLoader holds either a loaded implementation or IncompatibleProviderFactory.
 */
package app.webviewcompat;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.ServiceWorkerControllerBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public interface WebViewProviderFactory {
    WebViewProviderBoundaryInterface createWebView(WebView webview);
    WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter();
    String[] getSupportedFeatures();
    StaticsBoundaryInterface getStatics();
    ServiceWorkerControllerBoundaryInterface getServiceWorkerController();
}
