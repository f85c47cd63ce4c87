// Stand-in for Minecraft's FilePackResources (class_3258): a resource pack in a zip file, read on each access.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class class_3258 implements class_3262 {
    private final Path zip;

    public class_3258(Path zip) { this.zip = zip; }

    private class_7367<InputStream> entry(String name) {
        return () -> {
            try (ZipFile z = new ZipFile(zip.toFile())) {
                ZipEntry e = z.getEntry(name);
                if (e == null) throw new IOException(name + " is not in " + zip);
                try (InputStream in = z.getInputStream(e)) { return new ByteArrayInputStream(in.readAllBytes()); }
            }
        };
    }

    /**
     * Ignores type and always reads under assets/, where FilePackResources picks assets or data by
     * the pack type.
     */
    @Override
    public class_7367<InputStream> method_14405(class_3264 type, class_2960 id) {
        String name = "assets/" + id.method_12836() + "/" + id.method_12832();
        try (ZipFile z = new ZipFile(zip.toFile())) {
            return z.getEntry(name) == null ? null : entry(name);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void list(String folder, BiConsumer<class_2960, class_7367<InputStream>> out) {
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip.toFile())) {
            z.stream().filter(e -> !e.isDirectory()).forEach(e -> names.add(e.getName()));
        } catch (IOException e) {
            return;
        }
        for (String name : names) {
            String[] parts = name.split("/", 3); // assets/<namespace>/<path>
            if (parts.length == 3 && parts[0].equals("assets") && parts[2].startsWith(folder + "/")) {
                out.accept(class_2960.method_60655(parts[1], parts[2]), entry(name));
            }
        }
    }

    public static class class_8615 implements class_3288.class_7680 {
        private final java.nio.file.Path zip;

        public class_8615(java.nio.file.Path zip) { this.zip = zip; }

        @Override
        public class_3262 method_52424(class_9224 info) { return new class_3258(zip); }
    }
}
