package androidx.lifecycle;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import app.web.MessageBridge;
import app.webviewcompat.AssetReader;
import app.webviewcompat.WebViewProviderFactory;

import compat.CompatUtils;

import org.chromium.support_lib_boundary.ServiceWorkerControllerBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * One holder for several WebView parts; kind says what part is. Kind 0 holds the AssetReader of the
 * assets path handler, 5 the asset rules list, 9 a provider factory boundary (adapted to
 * WebViewProviderFactory), 10 the webkit-to-compat converter, 11 the MessageBridge behind the
 * "IgAppPort" web message listener.
 */
public final class WebViewPart implements WebViewProviderFactory, WebViewCompat.WebMessageListener {
    public final int kind;
    public final Object part;

    public WebViewPart(int kind, Object part) {
        this.kind = kind;
        this.part = part;
    }

    public WebViewPart(Context context) {
        this(0, new AssetReader(context));
    }

    @Override
    public final WebViewProviderBoundaryInterface createWebView(WebView webview) {
        return CompatUtils.castTo(WebViewProviderBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) part).createWebView(webview));
    }

    @Override
    public final WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return CompatUtils.castTo(WebkitToCompatConverterBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) part).getWebkitToCompatConverter());
    }

    @Override
    public final String[] getSupportedFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface) part).getSupportedFeatures();
    }

    @Override
    public final StaticsBoundaryInterface getStatics() {
        return CompatUtils.castTo(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) part).getStatics());
    }

    @Override
    public final ServiceWorkerControllerBoundaryInterface getServiceWorkerController() {
        return CompatUtils.castTo(ServiceWorkerControllerBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) part).getServiceWorkerController());
    }

    /**
     * Only main-frame messages reach the bridge; the listener is already limited to app origins.
     */
    @Override
    public final void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin, boolean isMainFrame, JavaScriptReplyProxy replyProxy) {
        if (isMainFrame) ((MessageBridge) part).handleMessage(message.getData());
    }
}
