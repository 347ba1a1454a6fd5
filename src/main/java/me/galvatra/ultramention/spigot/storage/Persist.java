package me.galvatra.ultramention.spigot.storage;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;

/**
 * Writes and reads state as JSON in the plugin's data folder, one file a type named after it,
 * such as players.json.
 */
public class Persist {

    private final Gson gson = new Gson();
    private final File folder;

    public Persist(File folder) {
        this.folder = folder;
    }

    private Path path(Class<?> type) {
        // For Players this gives players.json in the data folder.
        return new File(folder, type.getSimpleName().toLowerCase() + ".json").toPath();
    }

    public void save(Object data) {
        // Creates or truncates the file but not the folder. A missing folder comes out as
        // UncheckedIOException.
        try (Writer writer = Files.newBufferedWriter(path(data.getClass()))) {
            gson.toJson(data, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Null when no file was saved.
     */
    public <T> T load(Class<T> type) {
        Path path = path(type);
        if (!Files.exists(path))
            return null;
        try (Reader reader = Files.newBufferedReader(path)) {
            // Gson returns null for an empty file as well, so callers treat it like no saved data.
            return gson.fromJson(reader, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
