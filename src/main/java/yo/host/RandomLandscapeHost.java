/*
 * Owns the random landscape and persists its state in the shared Options JSON under
 * locationManager/random, writing only after the landscape has marked itself dirty. It also maps a
 * location id to a landscape id, replacing the random marker with the landscape's current id.
 */
package yo.host;

import java.util.Objects;

import org.json.JSONObject;

import rs.lib.RsFlags;
import rs.lib.json.JsonUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.repository.Options;

public final class RandomLandscapeHost {
    /**
     * Set by markDirty from the RandomLandscape setters; flush clears it before writing, so a
     * second flush with no change writes nothing.
     */
    private boolean dirty;

    private final RandomLandscape landscape;

    public final RandomLandscape getRandomLandscape() {
        return this.landscape;
    }

    public RandomLandscapeHost() {
        this.landscape = new RandomLandscape(this);
    }

    public final void start() {
        this.getRandomLandscape().start();
    }

    public final void markDirty() {
        this.dirty = true;
    }

    public final void flush() {
        if (!this.dirty) {
            return;
        }
        this.dirty = false;
        this.commitOptions();
    }

    private final void commitOptions() {
        this.saveToOptions();
        Options.getWrite().invalidate();
    }

    private final void saveToOptions() {
        JSONObject json = Options.getWrite().getJson();
        JSONObject node = JsonUtil.getOrCreateJson(json, "locationManager", true);

        if (node == null) {
            throw new NullPointerException();
        }
        node = JsonUtil.getOrCreateJson(node, "random", true);
        if (node == null) {
            throw new NullPointerException();
        }
        this.getRandomLandscape().saveState(node);
    }

    /**
     * Should run before start, so the landscape sees its stored next id and switch time when it
     * begins.
     */
    public final void loadFromOptions() {
        JSONObject json = Options.getRead().getJson();
        JSONObject node = JsonUtil.getJson(json, "locationManager");
        node = JsonUtil.getJson(node, "random");
        this.getRandomLandscape().loadState(node);
    }

    /**
     * Returns null only when resolveCityLandscape finds no location info; a #random result becomes
     * the random landscape's current id.
     */
    public final String resolveLandscape(String locationId) {
        Objects.requireNonNull(locationId, "locationId");
        String cityLandscapeId = this.resolveCityLandscape(locationId);
        return cityLandscapeId != null ? this.replaceRandomLandscape(cityLandscapeId) : null;
    }

    /**
     * An unknown city gives null. A #global city landscape becomes the geo landscape when geo
     * location is enabled and known, else the fallback literal. For the home location with geo
     * enabled, homeUsesGeoLandscape makes the geo landscape win outright; without it, the geo
     * landscape only fills a missing or global city landscape. Any remaining null becomes the
     * fallback literal.
     */
    public final String resolveCityLandscape(String locationId) {
        Objects.requireNonNull(locationId, "locationId");
        LocationManager locationManager = Host.geti().getModel().getLocationManager();
        String cityId = locationManager.resolveCityId(locationId);
        LocationInfo info = LocationInfoCollection.geti().get(cityId);
        if (info == null) {
            return null;
        }
        String landscapeId = info.findLandscapeId();
        String geoLandscapeId = locationManager.getGeoLocationInfo().getLandscape();
        boolean homeFix = Location.ID_HOME.equals(locationId) && locationManager.isGeoLocationEnabled();
        boolean global = "#global".equals(landscapeId);
        if (global) {
            landscapeId = locationManager.isGeoLocationEnabled() && geoLandscapeId != null ? geoLandscapeId : "com.yowindow.village";
        }
        if (homeFix) {
            if (RsFlags.homeUsesGeoLandscape) {
                return geoLandscapeId != null ? geoLandscapeId : "com.yowindow.village";
            }
            boolean replace = landscapeId == null || global;
            if (replace && geoLandscapeId != null) {
                landscapeId = geoLandscapeId;
            }
        }
        return landscapeId == null ? "com.yowindow.village" : landscapeId;
    }

    public final String replaceRandomLandscape(String abstractLandscapeId) {
        Objects.requireNonNull(abstractLandscapeId, "abstractLandscapeId");
        return "#random".equals(abstractLandscapeId) ? this.getRandomLandscape().getCurrentId() : abstractLandscapeId;
    }
}
