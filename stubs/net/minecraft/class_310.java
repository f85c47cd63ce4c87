// Stand-in for Minecraft's Minecraft client (class_310): one client with a 1280x720 window at GUI scale 2,
// its options, font, texture manager and current screen; a level and local player only after the game joins one.
// It renders nothing: the host (stubs/host) drives its ticks, input and draws.
package net.minecraft;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.loader.api.FabricLoader;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final File field_1697 = FabricLoader.getInstance().getGameDir().toFile();
    public final class_329 field_1705 = new class_329();
    public final class_702 field_1713 = new class_702();
    public class_746 field_1724;
    public class_634 connection;
    public final class_312 field_1729 = new class_312();
    public class_437 field_1755;
    public class_636 field_1761;
    public class_239 field_1765;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_309 field_1774 = new class_309();

    private final class_1041 window = new class_1041();
    private final class_1060 textures = new class_1060();
    private final class_1144 sounds = new class_1144();
    private final class_320 user = new class_320("Player");
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private class_4071 overlay;
    private class_3300 resources = class_3268.INSTANCE.manager();
    public int fps = 60;

    public static class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    /** Runs {@code task} on the client thread at the next tick, as the game's task queue does. */
    public void execute(Runnable task) {
        synchronized (tasks) { tasks.add(task); }
    }

    /** The queued tasks, run by the host at the start of each tick. */
    public void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) { task = tasks.poll(); }
            if (task == null) return;
            task.run();
        }
    }

    public void method_1507(class_437 screen) {
        // The old screen is not told it is removed, and null with no level opens no title screen,
        // unlike the game.
        field_1755 = screen;
        if (screen != null) {
            // as the game does, an opened screen releases every key mapping: the screen takes the keys now
            class_304.releaseAll();
            screen.method_25423(this, window.method_4486(), window.method_4502());
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, window.method_4486(), window.method_4502());
        }
    }

    public class_3300 method_1478() { return resources; }
    public class_1144 method_1483() { return sounds; }
    public class_3283 method_1520() { return new class_3283(); }
    /**
     * reloadResources: the game's own resources plus the mod's active style packs (which the game adds through the
     * mod's PackRepositoryMixin), then every client reloader registered through Fabric's ResourceLoader against them.
     */
    public CompletableFuture<Void> method_1521() {
        java.util.List<class_3262> packs = new java.util.ArrayList<>(java.util.List.of(method_45573()));
        packs.addAll(com.cynevel.client.texture.TextureLibrary.openActive());
        resources = new class_6861(packs);
        class_3302.class_11558 store = new class_3302.class_11558(resources);
        for (class_3302 reloader : ResourceLoader.get(class_3264.field_14188).reloaders.values()) reloader.reload(store);
        // Finished before returning here; the game's reload runs in the background.
        return CompletableFuture.completedFuture(null);
    }
    /**
     * A new buffer each call here; the game returns its one main framebuffer.
     */
    public class_276 method_1522() { return new class_6367("main", window.method_4489(), window.method_4506(), true); }
    public class_1060 method_1531() { return textures; }
    public class_320 method_1548() { return user; }
    /**
     * Always the local player here; the game's camera entity can be another.
     */
    public class_1297 method_1560() { return field_1724; }
    public class_634 method_1562() { return connection; }
    /** isWindowActive: whether the game window has the focus. */
    public boolean method_1569() { return focused; }
    public boolean focused = true;
    /**
     * Always true here; the game answers whether the caller is on the render thread.
     */
    public boolean method_18854() { return true; }
    /** resizeDisplay: takes up the GUI scale option and lays the open screen out again. */
    public void method_15993() {
        window.scale = field_1690.method_42474().method_41753();
        if (field_1755 != null) method_1507(field_1755);
    }
    public class_1071 method_1582() { return new class_1071(); }
    public void method_1592() { }
    public void method_18502(class_4071 overlay) { this.overlay = overlay; }
    public class_4071 method_18506() { return overlay; }
    public class_1041 method_22683() { return window; }
    public class_7196 method_41735() { return new class_7196(); }
    public class_3268 method_45573() { return class_3268.INSTANCE; }
    public int method_47599() { return fps; }
    public com.mojang.authlib.GameProfile method_53462() {
        return new com.mojang.authlib.GameProfile(java.util.UUID.nameUUIDFromBytes(user.method_1676().getBytes()), user.method_1676());
    }
    /**
     * Every query answers 1.0 here; the game's counter gives the frame's tick progress.
     */
    public class_9779 method_61966() { return partial -> 1.0F; }
    public class_10444.ItemModelResolver method_65386() { return new class_10444.ItemModelResolver(); }
    public class_1059.AtlasManager method_72703() { return new class_1059.AtlasManager(); }
}
