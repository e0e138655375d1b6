/*
 * Holds the location state that landscape choice reads: the home's city, whether geolocation is
 * on, and what it detected. It also holds a weather radius, which the remote config sets to 5000
 * in its test.
 */
package yo.lib.model.location;

public final class LocationManager {
    /**
     * The same GeoLocationInfo object lives as long as the manager, and callers change it in
     * place.
     */
    private final GeoLocationInfo geoLocationInfo = new GeoLocationInfo();
    private String homeCityId;
    private boolean geoLocationEnabled;
    /**
     * Stays 0 until something sets it.
     */
    private long transientWeatherRadiusMeters;

    /**
     * The home id becomes the home's city id; a city id stays as it is.
     */
    public final String resolveCityId(String locationId) {
        // With the home city set to own, the home id gives own, and any other id comes back
        // unchanged. Before setHomeCityId is called, the home id gives null.
        return Location.ID_HOME.equals(locationId) ? this.homeCityId : locationId;
    }

    public final void setHomeCityId(String cityId) {
        this.homeCityId = cityId;
    }

    public final GeoLocationInfo getGeoLocationInfo() {
        return this.geoLocationInfo;
    }

    public final boolean isGeoLocationEnabled() {
        return this.geoLocationEnabled;
    }

    public final void setGeoLocationEnabled(boolean value) {
        this.geoLocationEnabled = value;
    }

    public final long getTransientWeatherRadiusMeters() {
        return this.transientWeatherRadiusMeters;
    }

    public final void setTransientWeatherRadiusMeters(long value) {
        this.transientWeatherRadiusMeters = value;
    }
}
