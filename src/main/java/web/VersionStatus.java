/*
 * Single-constant enum giving UNKNOWN_VERSION as a WebViewError result.
 */
package web;

public enum VersionStatus implements WebViewError {
    UNKNOWN_VERSION
}
