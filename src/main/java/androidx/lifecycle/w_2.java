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
 * One holder for several WebView parts; kind says what b is. Kind 0 holds the AssetReader of the
 * assets path handler, 5 the asset rules list, 9 a provider factory boundary (adapted to
 * WebViewProviderFactory), 10 the webkit-to-compat converter, 11 the MessageBridge behind the
 * "IgAppPort" web message listener.
 */
public final class w_2 implements WebViewProviderFactory, WebViewCompat.WebMessageListener {
    public final int kind;
    public final Object b;

    public w_2(int kind, Object b) {
        this.kind = kind;
        this.b = b;
    }

    public w_2(Context context) {
        this(0, new AssetReader(context));
    }

    @Override
    public final WebViewProviderBoundaryInterface createWebView(WebView webview) {
        return CompatUtils.castTo(WebViewProviderBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) b).createWebView(webview));
    }

    @Override
    public final WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return CompatUtils.castTo(WebkitToCompatConverterBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) b).getWebkitToCompatConverter());
    }

    @Override
    public final String[] getSupportedFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface) b).getSupportedFeatures();
    }

    @Override
    public final StaticsBoundaryInterface getStatics() {
        return CompatUtils.castTo(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) b).getStatics());
    }

    @Override
    public final ServiceWorkerControllerBoundaryInterface getServiceWorkerController() {
        return CompatUtils.castTo(ServiceWorkerControllerBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) b).getServiceWorkerController());
    }

    /**
     * Only main-frame messages reach the bridge; the listener is already limited to app origins.
     */
    @Override
    public final void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin, boolean isMainFrame, JavaScriptReplyProxy replyProxy) {
        if (isMainFrame) ((MessageBridge) b).handleMessage(message.getData());
    }
}
