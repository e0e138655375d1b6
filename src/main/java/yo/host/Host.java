/*
 * Android creates this Application first, and its onCreate builds the app's state in a fixed
 * order, then publishes it through geti. The instance and the system context are set before
 * anything else so that later steps can reach them. Options are loaded before the random landscape
 * host reads from them, and the remote config controller starts last.
 */
package yo.host;

import android.app.Application;
import android.content.Context;

import java.io.File;

import rs.lib.RsSystemContext;
import yo.host.model.HostModel;
import yo.lib.model.repository.Options;

/**
 * The app. Its start restores and starts the random landscape, and starts the remote config.
 */
public class Host extends Application {
    /**
     * Null until onCreate runs.
     */
    private static Host instance;

    private HostModel model;
    private RandomLandscapeHost randomLandscapeHost;
    private RemoteConfigController remoteConfigController;

    public static Host geti() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RsSystemContext.init(this);
        // Options must be loaded before loadFromOptions below. A second onCreate, as the tests
        // use, reloads them from the file and replaces the model and both controllers.
        Options.load(new File(this.getFilesDir(), "options.json"));
        this.model = new HostModel();
        this.randomLandscapeHost = new RandomLandscapeHost();
        this.randomLandscapeHost.loadFromOptions();
        this.randomLandscapeHost.start();
        this.remoteConfigController = new RemoteConfigController();
        this.remoteConfigController.start();
    }

    public final HostModel getModel() {
        return this.model;
    }

    public final Context getContext() {
        // The Application is itself a Context.
        return this;
    }

    public final RandomLandscapeHost getRandomLandscapeHost() {
        return this.randomLandscapeHost;
    }

    public final RemoteConfigController getRemoteConfigController() {
        return this.remoteConfigController;
    }
}
