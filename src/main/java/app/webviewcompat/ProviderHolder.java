package app.webviewcompat;

import androidx.lifecycle.w_2;

public abstract class ProviderHolder {
    /**
     * Created once on first use of this class, which also forces ProviderFactoryLoader to load its
     * factory.
     */
    public static final w_2 compatFactory = new w_2(10, ProviderFactoryLoader.factory.getWebkitToCompatConverter());
}
