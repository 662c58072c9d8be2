/*
 * Builds the WebView provider factory once, when the class is first initialised, from the
 * invocation handler that CompatUtils supplies, cast to the boundary interface. When the boundary
 * class is absent it uses IncompatibleProviderFactory instead. Other reflection failures are
 * rethrown, and thrown from a static initialiser they leave the class unusable.
 */
package app.webviewcompat;

import androidx.lifecycle.WebViewPart;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

import compat.CompatUtils;

public abstract class ProviderFactoryLoader {

    public static final WebViewProviderFactory factory;

    static {
        WebViewProviderFactory loaded;
        try {
            InvocationHandler handler = CompatUtils.getInvocationHandler();
            WebViewProviderFactoryBoundaryInterface webViewProviderFactory = (WebViewProviderFactoryBoundaryInterface) CompatUtils.castTo(WebViewProviderFactoryBoundaryInterface.class, handler);
            loaded = new WebViewPart(9, webViewProviderFactory);
        } catch (ClassNotFoundException e) {
            // bypass instead of throwing an exception
            loaded = new IncompatibleProviderFactory();
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        factory = loaded;
    }
}
