/*
 * Holds one WebView provider boundary object in a final field, fixed at construction.
 */
package app.webviewcompat;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public final class WebViewProviderWrapper {
 
    public final WebViewProviderBoundaryInterface boundary;
 
    public WebViewProviderWrapper(WebViewProviderBoundaryInterface boundary) {
        this.boundary = boundary;
    }
 
}
