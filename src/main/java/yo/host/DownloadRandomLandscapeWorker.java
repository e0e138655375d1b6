package yo.host;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import rs.lib.RsLog;

/**
 * Asks the landscape server, whose URL the system property landscapeServerUrl gives, for the id
 * of a random landscape, which is the URL of its file, and downloads that file into the app's
 * files. A failure is retried with the request's backoff.
 */
public final class DownloadRandomLandscapeWorker extends Worker {
    public DownloadRandomLandscapeWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        String landscapeId;
        try {
            try (InputStream in = new URL(System.getProperty("landscapeServerUrl") + "/random").openStream()) {
                landscapeId = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            File dir = new File(this.getApplicationContext().getFilesDir(), "landscapes");
            dir.mkdirs();
            File file = new File(dir, landscapeId.substring(landscapeId.lastIndexOf('/') + 1));
            try (InputStream in = new URL(landscapeId).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            RsLog.warning("DownloadRandomLandscapeWorker failed, retried: " + e);
            return Result.retry();
        }
        Host.geti().getRandomLandscapeHost().getRandomLandscape().onLandscapeDownloaded(landscapeId);
        return Result.success();
    }

    public static OneTimeWorkRequest.Builder createRequestBuilder() {
        return new OneTimeWorkRequest.Builder(DownloadRandomLandscapeWorker.class);
    }
}
