package app.pathhandler;

import androidx.lifecycle.w_2;

public final class HandlerEntry {
    public final w_2 handler;

    public HandlerEntry(w_2 handler) {
        this.handler = handler;
    }
}
