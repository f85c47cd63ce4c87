// Stand-in for Fabric Loader's FabricLoader: game and config folders (game dir overridable by -Dsoul.gameDir).
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        String override = System.getProperty("soul.gameDir");
        Path dir = override != null && !override.isBlank() ? Path.of(override) : Path.of("");
        return dir.toAbsolutePath();
    }

    public Path getConfigDir() {
        Path config = getGameDir().resolve("config");
        try {
            Files.createDirectories(config);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create config folder " + config, e);
        }
        return config;
    }

    public boolean isDevelopmentEnvironment() {
        // Always false in this stub, whereas Fabric Loader reports true when run in a development
        // environment.
        return false;
    }
}
