package yo.lib.model.location;

public final class LocationInfo {
    private final String landscapeId;

    public LocationInfo(String landscapeId) {
        this.landscapeId = landscapeId;
    }

    /**
     * Null when the location names no landscape.
     */
    public final String findLandscapeId() {
        return this.landscapeId;
    }
}
