/*
 * Owns the location manager and the subscription. Both are created with the model, and each
 * Host.onCreate makes a new model.
 */
package yo.host.model;

import yo.lib.model.location.LocationManager;

public final class HostModel {
    private final LocationManager locationManager = new LocationManager();
    private final Subscription subscription = new Subscription();

    public final LocationManager getLocationManager() {
        return this.locationManager;
    }

    public final Subscription getSubscription() {
        return this.subscription;
    }
}
