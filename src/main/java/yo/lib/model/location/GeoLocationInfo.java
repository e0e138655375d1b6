/*
 * Holds the landscape id that geolocation detected; it is null until set.
 */
package yo.lib.model.location;

/**
 * What geolocation detected.
 */
public final class GeoLocationInfo {
    private String landscape;

    public final String getLandscape() {
        return this.landscape;
    }

    public final void setLandscape(String landscape) {
        this.landscape = landscape;
    }
}
