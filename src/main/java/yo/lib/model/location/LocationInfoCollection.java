/*
 * A process-wide map from city id to LocationInfo that Host does not own, so its entries outlive a
 * new Host.onCreate.
 */
package yo.lib.model.location;

import java.util.HashMap;
import java.util.Map;

/**
 * The info of each known city, by city id.
 */
public final class LocationInfoCollection {
    private static final LocationInfoCollection instance = new LocationInfoCollection();

    /**
     * put replaces an existing entry for the same id, and get gives null for an unknown id.
     */
    private final Map<String, LocationInfo> infos = new HashMap<>();

    public static LocationInfoCollection geti() {
        return instance;
    }

    public final LocationInfo get(String cityId) {
        return this.infos.get(cityId);
    }

    public final void put(String cityId, LocationInfo info) {
        this.infos.put(cityId, info);
    }
}
