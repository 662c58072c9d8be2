/*
 * Static forwarders to AndroidX core, AndroidX WebKit, Kotlin's stdlib and the Chromium boundary
 * reflection utility, so callers reach those libraries through one class. getInvocationHandler and
 * castTo work as a pair: the first obtains the glue's raw provider factory by reflection, and the
 * second turns raw handlers like it into typed boundary interfaces.
 */
package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.webkit.WebViewFeature;
import androidx.webkit.internal.WebViewGlueCommunicator;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public abstract class CompatUtils {
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static String readText(Reader reader) throws IOException {
        return TextStreamsKt.readText(reader);
    }

    /** Closes c; a failure while closing is added to cause, which the caller rethrows. */
    public static void closeFinally(Closeable c, Throwable cause) {
        CloseableKt.closeFinally(c, cause);
    }

    public static boolean isFeatureEnabled(String name) {
        return WebViewFeature.isFeatureSupported(name);
    }

    public static <T> T castTo(Class<T> type, InvocationHandler handler) {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(type, handler);
    }

    /**
     * The provider factory of the WebView's support library glue. ClassNotFoundException means the
     * WebView has no glue.
     */
    public static InvocationHandler getInvocationHandler() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Passing false loads the glue class without running its static initializers. The
        // WebView's own class loader is needed because the glue ships inside the WebView package,
        // not in the app.
        Class<?> glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, WebViewGlueCommunicator.getWebViewClassLoader());
        // The factory method is static, so invoke gets a null receiver.
        return (InvocationHandler) glue.getDeclaredMethod("createWebViewProviderFactory").invoke(null);
    }
}
