// Stand-in for Minecraft's VanillaPackResources (class_3268): the game's own resources. The game's art isn't here,
// so every textures/*.png it is asked for is a blank 16x16 image.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

public class class_3268 implements class_3262 {
    public static final class_3268 INSTANCE = new class_3268();
    private static byte[] blank;

    @Override
    public class_7367<InputStream> method_14405(class_3264 type, class_2960 id) {
        // Other ids give null here, even where the game has the file.
        if (!id.method_12832().startsWith("textures/") || !id.method_12832().endsWith(".png")) return null;
        return () -> new ByteArrayInputStream(blank());
    }

    private static synchronized byte[] blank() throws IOException {
        if (blank == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", out);
            blank = out.toByteArray();
        }
        return blank;
    }

    /** The client's resource manager over these resources alone. */
    public class_3300 manager() {
        return new class_6861(java.util.List.of(this));
    }
}
