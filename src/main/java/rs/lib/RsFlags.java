package rs.lib;

public final class RsFlags {
    /**
     * Home with geolocation on shows the geo landscape even where its city has a landscape.
     */
    public static boolean homeUsesGeoLandscape;
}
