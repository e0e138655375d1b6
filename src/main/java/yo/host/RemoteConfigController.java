/*
 * Keeps Firebase Remote Config values current and exposes them to the app. start fetches at once
 * when the stored last fetch time is missing or older than the interval. It then arms a timer
 * whose ticks fetch again and rearm it. A successful fetch activates the values, dispatches
 * changes, and pushes the internet lock and weather radius to their consumers; the getters read
 * whatever values are active. The last fetch time lives both in HostPrefs across launches and in a
 * field that limits fetch frequency in debug builds.
 */
package yo.host;

import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;

import rs.lib.RsLog;
import rs.lib.RsSystemContext;
import rs.lib.android.util.AndroidUtil;
import rs.lib.core.DebugFlags;
import rs.lib.core.event.Event;
import rs.lib.core.event.EventListener;
import rs.lib.core.timer.Timer;
import rs.lib.net.InternetAccess;
import rs.lib.signal.Signal;
import rs.lib.time.TimeUtil;
import yo.host.model.HostModel;
import yo.host.model.prefs.HostPrefs;
import yo.lib.model.location.LocationManager;

public class RemoteConfigController {
    private FirebaseRemoteConfig remoteConfig;

    /**
     * In-memory time of this instance's last fetch; unlike the HostPrefs value it starts at 0 on
     * each launch, so the debug guard never fires on the first fetch.
     */
    private long lastFetchTime;

    private Timer updateTimer;

    private EventListener<Event> tickListener;

    public Signal changes;

    public RemoteConfigController() {
        this.tickListener = (event) -> this.onTick(event);
        this.changes = new Signal();
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public void start() {
        long now = TimeUtil.utcNow();
        long lastFetchTime = HostPrefs.getLastFetchTime();

        // Never fetched, or the last fetch is older than the fetch interval.
        boolean noFetch = lastFetchTime == 0 || now - lastFetchTime > fetchIntervalMs;
        if (noFetch || forceFetch) {
            this.fetchNow();
        }

        // scheduleNextUpdate and onTick use this timer, so start must run before either.
        this.updateTimer = new Timer(fetchIntervalMs);
        this.updateTimer.getOnTick().add(this.tickListener);
        this.scheduleNextUpdate();
    }

    /**
     * Waits out the rest of the interval since the stored last fetch, so a fetch 50 minutes ago
     * gives 10 minutes. forceFetch shortens this to 30 seconds, and an overdue fetch runs after 60
     * seconds.
     */
    private void scheduleNextUpdate() {
        long now = TimeUtil.utcNow();
        long lastFetchTime = HostPrefs.getLastFetchTime();
        long delay;
        if (lastFetchTime != 0) {
            delay = lastFetchTime + fetchIntervalMs - now;
        } else {
            RsLog.warning("RemoteConfigController.scheduleNextUpdateTick(), lastFetchTime is null");
            delay = fetchIntervalMs;
        }
        if (forceFetch) {
            delay = 30000;
        }

        if (delay < 0) {
            delay = 60000;
        }

        this.updateTimer.setDelay(delay);
        this.updateTimer.stop();
        this.updateTimer.start();
    }

    /**
     * Returns true if the current version is less than that from remote config.
     */
    public boolean isUpdateRequired() {
        int appVersion = AndroidUtil.getVersionCode(RsSystemContext.geti().getContext());
        long required = this.getRemoteLong("release_version_code");
        return appVersion < required;
    }

    /**
     * Returns true if the current version is less than that from remote config.
     */
    public boolean isMandatoryUpdate() {
        int appVersion = AndroidUtil.getVersionCode(RsSystemContext.geti().getContext());
        long mandatory = this.getRemoteLong("mandatory_version_code");
        return appVersion < mandatory;
    }

    /**
     * fetch has just stored now as the last fetch time, so the rescheduled delay comes out as a
     * full interval.
     */
    private void onTick(Event event) {
        RsLog.log("RemoteConfigController.tick()");
        this.fetchNow();
        this.scheduleNextUpdate();
    }

    private void fetchNow() {
        this.fetch(null);
    }

    /**
     * Records the fetch time before the request completes, so a failed fetch still counts toward
     * the interval. In debug builds, another fetch within 3000000 ms (50 minutes) of this
     * instance's previous one throws unless forceFetch is set.
     */
    private void fetch(Runnable callback) {
        long now = TimeUtil.utcNow();
        if (this.lastFetchTime != 0) {
            long lastFetchAge = now - this.lastFetchTime;
            if (lastFetchAge < 3000000 && DebugFlags.debug && !forceFetch) {
                throw new RuntimeException("Remote config is fetched too much frequently, " + "lastFetchAge=" + lastFetchAge / 60000 + " min" + ", myLastFetchTimestamp=" + lastFetchTime + ", myUpdateTimer.delay=" + this.updateTimer.getDelay());
            }
        }

        this.lastFetchTime = now;
        HostPrefs.setLastFetchTime(now);
        // Normally 3300 seconds, from (3600000 - 300000) / 1000; forceFetch uses 0 so cached
        // values are not reused.
        long cacheExpiration = cacheExpirationSec;
        if (forceFetch) {
            cacheExpiration = 0;
        }
        RsLog.log("cacheExpiration=" + cacheExpiration);
        this.remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener((task) -> onFetchComplete(callback, task));
    }

    private void onFetchComplete(Runnable callback, Task task) {
        if (task.isSuccessful()) {
            RsLog.log("Remote config fetch succeeded");
            // Activation comes before the dispatch, so listeners of changes read the new values.
            this.remoteConfig.activateFetched();
            this.changes.dispatch(null);

            InternetAccess.setLocked(this.isInternetAccessLocked());

            LocationManager locationManager = Host.geti()
                    .getModel()
                    .getLocationManager();
            locationManager.setTransientWeatherRadiusMeters(this.getRemoteLong("transient_weather_radius_meters"));
        } else {
            RsLog.error("Remote config fetch failed");
        }

        // Runs after a failed fetch as well as a successful one.
        if (callback != null) {
            callback.run();
        }
    }

    public boolean isDiscountActive() {
        return this.getDiscountPercent() != 0;
    }

    /**
     * The key depends on whether a subscription is active; a key missing from the config reads as
     * 0, meaning no discount.
     */
    public long getDiscountPercent() {
        HostModel model = Host.geti().getModel();
        return this.getRemoteLong(model.getSubscription().isActive() ? "subscription_discount_percent" : "discount_percent");
    }

    /**
     * Returns null without a discount. Date.getMonth is zero-based and getYear counts from 1900,
     * hence the added 1900, so the key changes each calendar month.
     */
    public String getDiscountSaleKey() {
        if (!this.isDiscountActive()) return null;
        Date now = new Date();
        return "discountSale_" + now.getMonth() + "/" + (now.getYear() + 1900);
    }

    public boolean isBackgroundDownloadForbidden() {
        long sinceVersion = this.remoteConfig.getLong("aggressive_background_download_forbidden_since_android_api");
        // Forbidden on that API level and newer ones. A missing key reads as 0, which forbids nothing.
        return sinceVersion > 0 && Build.VERSION.SDK_INT >= sinceVersion;
    }

    public boolean isInternetAccessLocked() {
        int localVersion = AndroidUtil.getVersionCode(Host.geti().getContext());
        long lockBeforeVersion = this.remoteConfig.getLong("internet_access_lock_before_version_code");
        // With the threshold key absent it reads 0, so only the boolean flag can lock access.
        return this.remoteConfig.getBoolean("internet_access_lock") || localVersion < lockBeforeVersion;
    }

    public String getRemoteString(String key) {
        return this.remoteConfig.getString(key);
    }

    public long getRemoteLong(String key) {
        return this.remoteConfig.getLong(key);
    }

    public boolean getRemoteBoolean(String name) {
        return this.remoteConfig.getBoolean(name);
    }

    /**
     * Every 60 minutes.
     */
    private static long fetchIntervalMs = 60 * 60 * 1000;
    /**
     * A little less than fetchIntervalMs
     */
    private static long cacheExpirationSec = Math.max(0, (fetchIntervalMs - 5 * 60 * 1000) / 1000);
    /**
     * When true, start fetches regardless of age, the timer rearms every 30 seconds, the cache
     * expiration is 0 and the debug frequency guard is skipped.
     */
    public static boolean forceFetch = false;
}
