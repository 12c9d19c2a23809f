// Stand-in for NeoForge's FMLPaths: the config folder is config/ under the working directory, or the one
// that the system property fml.configDir names.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of(System.getProperty("fml.configDir", "config")).toAbsolutePath();
    }
}
