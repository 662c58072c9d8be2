/*
 * Each method sets one framework service worker setting: default cache mode, content access off,
 * file access off, and network loads left unblocked.
 */
package helpers;

import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebSettings;

/**
 * The framework side of createWebView's service worker settings, the same values as the page's.
 */
public abstract class ServiceWorkerSettingsApplier {
    public static void applyCacheMode(ServiceWorkerWebSettings settings) {
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public static void applyContentAccess(ServiceWorkerWebSettings settings) {
        settings.setAllowContentAccess(false);
    }

    public static void applyFileAccess(ServiceWorkerWebSettings settings) {
        settings.setAllowFileAccess(false);
    }

    public static void applyBlockNetworkLoads(ServiceWorkerWebSettings settings) {
        // False keeps service workers able to fetch from the network.
        settings.setBlockNetworkLoads(false);
    }
}
