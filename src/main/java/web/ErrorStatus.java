/*
 * Single-constant enum giving NO_ERROR as a WebViewError result.
 */
package web;

public enum ErrorStatus implements WebViewError {
    NO_ERROR
}
