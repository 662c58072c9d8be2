package app.web;

import androidx.activity.H_2;

import ir.renletia.map.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * CopyOnWriteArrayList allows iteration while listeners are added or removed. dispatcher is not
 * set here and may be null.
 */
public final class ListenerRegistry {
    public H_2 dispatcher;
    public final MainActivity activity;
    public final CopyOnWriteArrayList listeners;

    public ListenerRegistry(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.listeners = new CopyOnWriteArrayList();
    }
}
