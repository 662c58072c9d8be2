/*
 * Pairs a WebViewPart with a fixed asset host and path prefix; both strings are constants, so only
 * the handler differs between rules.
 */
package app.pathmatch;

import androidx.lifecycle.WebViewPart;

/**
 * Requests to https://appassets.androidplatform.net/assets/... go to handler.
 */
public final class PathRule {
    public final String authority = "appassets.androidplatform.net";
    public final String path = "/assets/";
    public final WebViewPart handler;

    public PathRule(WebViewPart handler) {
        this.handler = handler;
    }
}
