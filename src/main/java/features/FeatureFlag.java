package features;

import android.os.Build;

import app.webviewcompat.ProviderFactoryLoader;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/**
 * A WebView feature, by the WebView's own feature name, that the framework has from minSdk on.
 */
public final class FeatureFlag {
    public final String name;
    public final int minSdk;

    public FeatureFlag(String name, int minSdk) {
        this.name = name;
        this.minSdk = minSdk;
    }

    public final boolean isSupported() {
        return Build.VERSION.SDK_INT >= minSdk;
    }

    public final boolean isBoundarySupported() {
        return BoundaryInterfaceReflectionUtil.containsFeature(ProviderFactoryLoader.factory.getSupportedFeatures(), name);
    }
}
