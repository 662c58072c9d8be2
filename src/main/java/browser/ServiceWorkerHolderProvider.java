package browser;

import holders.Holder;

import util.CompatHelper;

/**
 * The one service worker holder: first the framework controller, second the boundary one, third
 * the settings read through whichever of them is set.
 */
public abstract class ServiceWorkerHolderProvider {
    public static final Holder INSTANCE = new Holder();

    static {
        INSTANCE.third = new CompatHelper(INSTANCE);
    }
}
