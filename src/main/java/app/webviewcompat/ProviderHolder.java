/*
 * Creates the converter wrapper on first access, which also makes ProviderFactoryLoader load its
 * factory.
 */
package app.webviewcompat;

import androidx.lifecycle.WebViewPart;

public abstract class ProviderHolder {
    public static final WebViewPart compatFactory = new WebViewPart(10, ProviderFactoryLoader.factory.getWebkitToCompatConverter());
}
