package app.pathmatch;

import androidx.lifecycle.w_2;

/**
 * Requests to https://appassets.androidplatform.net/assets/... go to handler.
 */
public final class PathRule {
    public final String authority = "appassets.androidplatform.net";
    public final String path = "/assets/";
    public final w_2 handler;

    public PathRule(w_2 handler) {
        this.handler = handler;
    }
}
