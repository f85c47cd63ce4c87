/*
 * Starts a Launcher on an empty game folder with only the catalogue bundled in the jar, and checks
 * that the remote styles report no base, no entries and no previews. A download asked for anyway
 * must fail and write nothing.
 */
package com.cynevel.client.texture;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletionException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A build with no textures_url: the bundled catalogue holds the placeholder base, no packs and no previews. */
class UnsetTexturesUrlTest {
    @TempDir
    static Path gameDir;

    @Test
    void downloadsAreNotSetUp() throws Exception {
        System.setProperty("soul.gameDir", gameDir.toString());
        new Launcher(new PrintStream(new ByteArrayOutputStream(), true)).start();
        assertFalse(RemoteStyles.configured(), RemoteStyles.base());
        assertTrue(RemoteStyles.entries().isEmpty());
        assertNull(RemoteStyles.thumb("anything"));
        Path file = TextureLibrary.cacheDir().resolve("p.zip");
        // A pack whose file lies in the cache and whose URL uses the placeholder base; that file
        // must not exist after the refusal.
        StylePack p = new StylePack("builtin/p", StyleCollection.CRYSTAL, "P", "SOUL", true, file, 1, 0,
                RemoteStyles.base() + "p.zip", "00");
        // download returns a future, and join throws its failure as a CompletionException, whose
        // message the test expects to name textures_url.
        CompletionException e = org.junit.jupiter.api.Assertions.assertThrows(CompletionException.class,
                () -> RemoteStyles.download(p).join());
        assertTrue(e.getMessage().contains("aren't set up (textures_url)"), e.getMessage());
        assertFalse(Files.exists(file));
    }
}
