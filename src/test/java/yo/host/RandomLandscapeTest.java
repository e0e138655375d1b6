/*
 * Drives the random landscape through a local landscape server and Robolectric's main looper.
 * Consuming the current landscape arms a switch at the next local midnight and queues a download
 * of the next landscape. A switch moves next into current, and the state kept in options survives
 * a new onCreate.
 */
package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.time.TimeUtil;
import server.LandscapeServer;
import yo.lib.model.repository.Options;

@RunWith(RobolectricTestRunner.class)
public class RandomLandscapeTest {
    /**
     * Next local midnight in LocalDateTime.toString form, for example 2025-03-02T00:00, the form
     * that formatLocalTime also produces, so it can be compared with the stored text.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).atStartOfDay().toString();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File landscapes;
    private LandscapeServer server;
    private String landscapeId;

    @Before
    public void startServer() throws IOException {
        this.landscapes = this.folder.newFolder();
        // The one file this server has to serve; the assertions below expect every random answer
        // to be its URL.
        Files.write(new File(this.landscapes, "7.jpg").toPath(), new byte[] {7});
        this.server = new LandscapeServer(this.landscapes, 0);
        this.landscapeId = this.server.getUrl() + "/l/7.jpg";
        // The download worker reads this property to reach the server.
        System.setProperty("landscapeServerUrl", this.server.getUrl());
    }

    @After
    public void stopServer() {
        this.server.stop();
    }

    private static RandomLandscape landscape() {
        return Host.geti().getRandomLandscapeHost().getRandomLandscape();
    }

    private static JSONObject state() {
        // The random landscape's state lives under locationManager.random in the options JSON.
        return Options.getRead().getJson().optJSONObject("locationManager").optJSONObject("random");
    }

    private static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    private static long untilSwitch() throws JSONException {
        // Both times are local, so the time zone offset cancels and the result is the plain ms
        // until the switch.
        return TimeUtil.parseLocalTime(state().getString("switchLocalTime")) - TimeUtil.localNow();
    }

    /**
     * Consumes the current landscape and lets the download run.
     */
    private static void consumeAndDownload() {
        landscape().consumeCurrent();
        looper().idle();
    }

    @Test
    public void consumingArmsTheSwitchAtMidnightAndDownloadsTheNextLandscape() throws JSONException {
        // The first consume returns the default landscape id.
        assertEquals("http://landscape.app.example/l/269", landscape().consumeCurrent());
        // The switch is armed for tomorrow's local midnight.
        assertEquals(TOMORROW, state().getString("switchLocalTime"));
        // The download only runs once the looper is idled.
        assertNull(landscape().getNextId());
        looper().idle();
        assertEquals(this.landscapeId, landscape().getNextId());
        assertTrue(new File(Host.geti().getFilesDir(), "landscapes/7.jpg").isFile());
        // This is the first download of the switch's day.
        assertEquals(1, state().getLong("todayLandscapeDownloadCount"));
    }

    @Test
    public void theTickAtMidnightSwitchesAndEnqueuesTheNextDownload() throws JSONException {
        consumeAndDownload();
        boolean[] switched = {false};
        landscape().onSwitch.add(event -> switched[0] = true);
        // Stops one second before the switch time.
        looper().idleFor(Duration.ofMillis(untilSwitch() - 1000));
        assertFalse(switched[0]);
        // Two minutes carry the clock well past the switch.
        looper().idleFor(Duration.ofMinutes(2));
        assertTrue(switched[0]);
        assertEquals(this.landscapeId, landscape().getCurrentId());
        // The switch moves next into current and leaves next empty until another download.
        assertNull(landscape().getNextId());
        // The next download comes at a random time up to two hours on.
        looper().idleFor(Duration.ofHours(2));
        assertEquals(this.landscapeId, landscape().getNextId());
    }

    /**
     * Switches once and consumes the new landscape, whose id, unlike the default one, is stored.
     */
    private static void switchOnceAndConsume() {
        consumeAndDownload();
        // The downloaded landscape becomes current, and its URL is what gets stored.
        landscape().switchLandscape();
        consumeAndDownload();
    }

    @Test
    public void aNewStartRestoresTheStateAndItsPendingSwitch() throws JSONException {
        switchOnceAndConsume();
        long untilSwitch = untilSwitch();
        // A second onCreate acts as a restart: options are read from the file and the hosts are
        // rebuilt.
        Host.geti().onCreate();
        assertEquals(this.landscapeId, landscape().getCurrentId());
        // The downloaded next landscape is restored as well.
        assertEquals(this.landscapeId, landscape().getNextId());
        boolean[] switched = {false};
        landscape().onSwitch.add(event -> switched[0] = true);
        // Only a consumed landscape with a switch time arms the switch.
        looper().idleFor(Duration.ofMillis(untilSwitch + 60000));
        assertTrue(switched[0]);
    }

    @Test
    public void aNewStartSwitchesAtOnceWhenTheStoredSwitchTimeHasPassed() throws JSONException {
        switchOnceAndConsume();
        // A switch time one minute in the past, written to the file so that the restart reads it.
        state().put("switchLocalTime", TimeUtil.formatLocalTime(TimeUtil.localNow() - 60000));
        Options.getWrite().invalidate();
        Host.geti().onCreate();
        assertEquals(this.landscapeId, landscape().getCurrentId());
        // The switch ran during the restart: next moved into current and next is empty.
        assertNull(landscape().getNextId());
    }

    /**
     * Stores an unconsumed landscape with the given switch time and download count, then starts anew.
     */
    private static void restartWith(String switchLocalTime, long count) throws JSONException {
        JSONObject state = state();
        // Without current and next, the restored landscape counts as unconsumed.
        state.remove("current");
        state.remove("next");
        state.put("switchLocalTime", switchLocalTime);
        state.put("todayLandscapeDownloadCount", count);
        Options.getWrite().invalidate();
        Host.geti().onCreate();
    }

    @Test
    public void theDownloadCountRestartsWhenTheSwitchMovesToAnotherDay() throws JSONException {
        landscape().consumeCurrent();
        // Consuming arms tomorrow's midnight again, the same day as the stored one, so the count
        // goes on from 2 to 3.
        restartWith(TOMORROW, 2);
        consumeAndDownload();
        assertEquals(3, state().getLong("todayLandscapeDownloadCount"));
        // A stored switch at today's midnight differs from the new switch day, tomorrow, so the
        // count restarts at 1.
        restartWith(LocalDate.now().atStartOfDay().toString(), 2);
        consumeAndDownload();
        assertEquals(1, state().getLong("todayLandscapeDownloadCount"));
    }

    @Test
    public void aFailedDownloadIsRetriedAfterTheBackoff() throws IOException {
        File file = new File(this.landscapes, "7.jpg");
        File away = new File(this.folder.getRoot(), "7.jpg");
        // Moving the file away makes the download fail, so the worker asks for a retry.
        assertTrue(file.renameTo(away));
        consumeAndDownload();
        assertNull(landscape().getNextId());
        assertTrue(away.renameTo(file));
        // Thirty seconds covers the first backoff, which is 30000 ms in the stub request.
        looper().idleFor(Duration.ofSeconds(30));
        assertEquals(this.landscapeId, landscape().getNextId());
    }
}
