/*
 * Starts the Launcher on an empty temporary game folder, runs a short series of console commands
 * and checks the printed output and the saved config.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    static Path gameDir;

    @Test
    void launcherLoadsTheModTicksAndDrawsTheHud() throws Exception {
        System.setProperty("soul.gameDir", gameDir.toString());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Launcher game = new Launcher(new PrintStream(printed, true));
        game.start();
        // The commands run in order: a tick, a join, another tick, a HUD print and quit.
        for (String line : new String[] {"tick", "join Tester", "tick", "hud", "quit"}) game.run(line);
        String out = printed.toString();
        assertTrue(out.contains("Loaded SOUL 1.0.0 (soul)"), out);
        assertTrue(out.contains("joined a world as Tester"), out);
        // the elements on by default: FPS, CPS and the coordinates
        assertTrue(out.contains("FPS"), out);
        assertTrue(out.contains("CPS"), out);
        // The coordinates may print as a lone X, matched as a whole word across lines, or as XYZ.
        assertTrue(out.matches("(?s).*\\bX\\b.*") || out.contains("XYZ"), out);
        // quitting saves the config
        assertTrue(Files.exists(gameDir.resolve("config/soul.json")));
    }
}
