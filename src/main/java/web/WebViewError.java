package web;

/**
 * What the WebView check found: an AppVersion (outdated), NO_ERROR (no package) or UNKNOWN_VERSION.
 */
public interface WebViewError {
}
