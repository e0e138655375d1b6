/*
 * Checks that Robolectric's start of the app ran Host.onCreate: the app is the Host, its parts
 * exist, and the remote config fetched once.
 */
package yo.host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yo.host.model.prefs.HostPrefs;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
    @Test
    public void theManifestsApplicationIsTheStartedHost() {
        Host host = Host.geti();
        // Robolectric creates the manifest's application and runs onCreate before the test, so
        // geti already returns it.
        assertSame(RuntimeEnvironment.getApplication(), host);
        assertNotNull(host.getModel());
        assertNotNull(host.getRandomLandscapeHost());
        // The remote config's start fetched and recorded the fetch time.
        assertTrue(HostPrefs.getLastFetchTime() > 0);
    }
}
