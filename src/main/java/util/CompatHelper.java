/*
 * Reads service worker settings from a Holder's slots, so each getter works only after its slot
 * has been set. getBridgeSettings casts first to the framework ServiceWorkerController.
 * getFrameworkSettings casts second to the boundary controller and turns its settings handler into
 * the typed boundary interface.
 */
package util;

import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import compat.CompatUtils;

import holders.Holder;

import org.chromium.support_lib_boundary.ServiceWorkerControllerBoundaryInterface;
import org.chromium.support_lib_boundary.ServiceWorkerWebSettingsBoundaryInterface;

/**
 * Service worker settings of the holder's controller: the framework's for first, the boundary's
 * for second.
 */
public final class CompatHelper {
    public final Holder holder;

    public CompatHelper(Holder holder) {
        this.holder = holder;
    }

    public final ServiceWorkerWebSettings getBridgeSettings() {
        return ((ServiceWorkerController) holder.first).getServiceWorkerWebSettings();
    }

    public final ServiceWorkerWebSettingsBoundaryInterface getFrameworkSettings() {
        return CompatUtils.castTo(ServiceWorkerWebSettingsBoundaryInterface.class,
                ((ServiceWorkerControllerBoundaryInterface) holder.second).getServiceWorkerWebSettings());
    }
}
