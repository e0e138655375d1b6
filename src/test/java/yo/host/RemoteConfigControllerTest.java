/*
 * Checks RemoteConfigController against a config file. The start's fetch applies the config,
 * broadcasts a change and records the fetch time. A new start within the hour skips the fetch, and
 * the hourly tick fetches again, which also retries a failed fetch.
 */
package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.net.InternetAccess;
import yo.host.model.prefs.HostPrefs;

/**
 * The app's versionCode is 42 and Robolectric's SDK is 35.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigControllerTest {
    /**
     * Set against versionCode 42 and SDK 35: release 43 expects an update, mandatory 42 does not
     * make it mandatory, forbidden since 35 applies at SDK 35, and lock before 43 locks version
     * 42.
     */
    private static final String CONFIG = "{\"release_version_code\": 43, \"mandatory_version_code\": 42,"
            + " \"aggressive_background_download_forbidden_since_android_api\": 35,"
            + " \"internet_access_lock_before_version_code\": 43, \"transient_weather_radius_meters\": 5000,"
            + " \"discount_percent\": 20, \"banner\": \"spring\", \"beta\": true}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File config;

    /**
     * The start's fetch reads the config when the main looper first runs, so this still reaches it.
     */
    @Before
    public void pointAtConfig() throws IOException {
        this.config = this.folder.newFile("config.json");
        Files.write(this.config.toPath(), CONFIG.getBytes());
        // A file URI makes the fetch read the local file.
        System.setProperty("remoteConfigUrl", this.config.toURI().toString());
    }

    private static RemoteConfigController controller() {
        return Host.geti().getRemoteConfigController();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStartFetchesAndAppliesTheConfig() {
        boolean[] changed = {false};
        controller().changes.add(value -> changed[0] = true);
        // Clearing the lock first shows that the config is what set it.
        InternetAccess.setLocked(false);
        idle();
        assertTrue(changed[0]);
        assertTrue(InternetAccess.isLocked());
        assertEquals(5000, Host.geti().getModel().getLocationManager().getTransientWeatherRadiusMeters());
        assertTrue(HostPrefs.getLastFetchTime() > 0);
    }

    @Test
    public void theAnswersFollowTheConfig() {
        idle();
        assertTrue(controller().isUpdateRequired());
        assertFalse(controller().isMandatoryUpdate());
        assertTrue(controller().isBackgroundDownloadForbidden());
        assertTrue(controller().isInternetAccessLocked());
        assertEquals("spring", controller().getRemoteString("banner"));
        assertTrue(controller().getRemoteBoolean("beta"));
        // Missing keys give an empty string and 0 instead of null.
        assertEquals("", controller().getRemoteString("missing"));
        assertEquals(0, controller().getRemoteLong("missing"));
    }

    @Test
    public void subscribersReadTheirOwnDiscount() {
        idle();
        Calendar now = Calendar.getInstance();
        assertEquals(20, controller().getDiscountPercent());
        // Calendar.MONTH counts from 0, so the key holds the zero-based month.
        assertEquals("discountSale_" + now.get(Calendar.MONTH) + "/" + now.get(Calendar.YEAR), controller().getDiscountSaleKey());
        // An active subscription hides the discount and its key.
        Host.geti().getModel().getSubscription().setActive(true);
        assertFalse(controller().isDiscountActive());
        assertNull(controller().getDiscountSaleKey());
    }

    @Test
    public void aStartWithinTheHourDoesNotFetchAndTheHourlyTimerDoes() {
        idle();
        // The new start finds a fetch within the hour and skips it, so the fresh controller has no
        // values.
        Host.geti().onCreate();
        idle();
        assertEquals("", controller().getRemoteString("banner"));
        // The hourly timer's tick fetches again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals("spring", controller().getRemoteString("banner"));
    }

    @Test
    public void aFailedFetchChangesNothingAndIsRetriedOnTheNextTick() {
        boolean[] changed = {false};
        controller().changes.add(value -> changed[0] = true);
        // A missing file makes the start's fetch fail.
        System.setProperty("remoteConfigUrl", new File(this.folder.getRoot(), "missing.json").toURI().toString());
        idle();
        assertFalse(changed[0]);
        assertEquals("", controller().getRemoteString("banner"));
        System.setProperty("remoteConfigUrl", this.config.toURI().toString());
        // The next hourly tick fetches from the restored URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertTrue(changed[0]);
        assertEquals("spring", controller().getRemoteString("banner"));
    }
}
