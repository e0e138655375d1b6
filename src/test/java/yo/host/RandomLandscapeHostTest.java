/*
 * Checks how RandomLandscapeHost picks a city's landscape. A city's own landscape wins. "#random"
 * gives the current random landscape. "#global" and a missing landscape fall back to a village
 * landscape, or to the geo landscape under the conditions tested below. Cities are put into the
 * shared LocationInfoCollection.
 */
package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.RsFlags;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

@RunWith(RobolectricTestRunner.class)
public class RandomLandscapeHostTest {
    @After
    public void resetFlag() {
        // The flag is static, so it is reset after each test to keep it from reaching the next
        // one.
        RsFlags.homeUsesGeoLandscape = false;
    }

    private static void city(String cityId, String landscapeId) {
        LocationInfoCollection.geti().put(cityId, new LocationInfo(landscapeId));
    }

    private static RandomLandscapeHost host() {
        return Host.geti().getRandomLandscapeHost();
    }

    private static LocationManager locationManager() {
        return Host.geti().getModel().getLocationManager();
    }

    @Test
    public void aCityShowsItsOwnLandscapeAndRandomBecomesTheCurrentRandomOne() {
        city("own", "landscape.own");
        city("random", "#random");
        assertEquals("landscape.own", host().resolveLandscape("own"));
        // At start the current random landscape is the default id shown here.
        assertEquals("http://landscape.app.example/l/269", host().resolveLandscape("random"));
    }

    @Test
    public void globalAndMissingLandscapesFallBackToTheVillageOrTheGeoLandscape() {
        city("global", "#global");
        city("bare", null);
        locationManager().getGeoLocationInfo().setLandscape("landscape.geo");
        // With geolocation off, a city without a landscape takes the village landscape.
        String village = host().resolveCityLandscape("bare");
        assertNotNull(village);
        // With geolocation off, "#global" takes the same village landscape.
        assertEquals(village, host().resolveCityLandscape("global"));
        locationManager().setGeoLocationEnabled(true);
        // Once geolocation is on, "#global" takes the detected geo landscape.
        assertEquals("landscape.geo", host().resolveCityLandscape("global"));
        // A city without a landscape keeps the village even with geolocation on.
        assertEquals(village, host().resolveCityLandscape("bare"));
        // An unknown city gives null instead of a fallback.
        assertNull(host().resolveLandscape("unknown"));
    }

    @Test
    public void homeWithGeolocationKeepsItsCityLandscapeUnlessTheFlagIsSet() {
        city("own", "landscape.own");
        city("bare", null);
        locationManager().getGeoLocationInfo().setLandscape("landscape.geo");
        locationManager().setGeoLocationEnabled(true);
        locationManager().setHomeCityId("own");
        // The home keeps its city's own landscape even though geolocation is on.
        assertEquals("landscape.own", host().resolveCityLandscape(Location.ID_HOME));
        locationManager().setHomeCityId("bare");
        // A home whose city has no landscape takes the geo landscape, unlike the same city reached
        // by its own id.
        assertEquals("landscape.geo", host().resolveCityLandscape(Location.ID_HOME));
        RsFlags.homeUsesGeoLandscape = true;
        locationManager().setHomeCityId("own");
        // With the flag set, the geo landscape wins over the home city's own landscape.
        assertEquals("landscape.geo", host().resolveCityLandscape(Location.ID_HOME));
        String village = host().resolveCityLandscape("bare");
        locationManager().getGeoLocationInfo().setLandscape(null);
        // With no detected geo landscape, the home falls back to the village.
        assertEquals(village, host().resolveCityLandscape(Location.ID_HOME));
    }
}
