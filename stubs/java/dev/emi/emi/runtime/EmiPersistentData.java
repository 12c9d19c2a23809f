// Stand-in for EMI's EmiPersistentData: EMI's favorites, kept in config/emi.json.
package dev.emi.emi.runtime;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class EmiPersistentData {
    private EmiPersistentData() {
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("emi.json");
    }

    public static void save() {
        // The root holds only the favorites here, while EMI's own file keeps more sections, such
        // as hidden stacks and recipe defaults.
        JsonObject root = new JsonObject();
        root.add("favorites", EmiFavorites.save());
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), root.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void load() {
        try {
            if (Files.exists(file())) {
                EmiFavorites.load(JsonParser.parseString(Files.readString(file())).getAsJsonObject().getAsJsonArray("favorites"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
