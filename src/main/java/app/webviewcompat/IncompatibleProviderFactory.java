/*
 * Serves as the WebViewProviderFactory when no glue is present. getSupportedFeatures answers with
 * an empty array, and every method that would reach the WebView throws
 * UnsupportedOperationException.
 */
package app.webviewcompat;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.ServiceWorkerControllerBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * The factory when the WebView has no support library glue: it supports no feature, so callers
 * check getSupportedFeatures before anything else.
 */
public final class IncompatibleProviderFactory implements WebViewProviderFactory {
    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webview) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String[] getSupportedFeatures() {
        // A new empty array each time, so any feature lookup on it, such as
        // FeatureFlag.isBoundarySupported, gives false.
        return new String[0];
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServiceWorkerControllerBoundaryInterface getServiceWorkerController() {
        throw new UnsupportedOperationException();
    }
}
