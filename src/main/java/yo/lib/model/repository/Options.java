/*
 * Keeps the app's options as one JSONObject in memory, with getRead and getWrite returning the
 * same instance. Changes made to the JSON stay in memory until invalidate writes the whole object
 * back to the file.
 */
package yo.lib.model.repository;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's options, a JSON object kept in a file. The app's start reads it; invalidate writes it.
 */
public final class Options {
    /**
     * Null until load runs.
     */
    private static Options instance;

    private final File file;
    private final JSONObject json;

    private Options(File file, JSONObject json) {
        this.file = file;
        this.json = json;
    }

    public static void load(File file) {
        try {
            // A missing file reads as an empty object, so a first start begins with no options.
            String text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "{}";
            // Each load replaces the instance, so a JSONObject taken from the previous instance no
            // longer reaches the file.
            instance = new Options(file, new JSONObject(text));
        } catch (IOException | JSONException e) {
            // An unreadable or malformed file is rethrown unchecked and stops the app's start.
            throw new IllegalStateException(e);
        }
    }

    public static Options getRead() {
        return instance;
    }

    /**
     * Returns the same object as getRead; the two names only mark whether the caller intends to
     * read or to write.
     */
    public static Options getWrite() {
        return instance;
    }

    public final JSONObject getJson() {
        return this.json;
    }

    public final void invalidate() {
        try {
            // Overwrites the whole file with the current JSON text.
            Files.write(this.file.toPath(), this.json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
