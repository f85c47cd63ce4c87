// Stand-in for Fabric API's SimpleResourceReloader: prepare, then apply, against the reloaded resources.
package net.fabricmc.fabric.api.resource.v1.reloader;

import net.minecraft.class_3302;

public abstract class SimpleResourceReloader<T> implements class_3302 {
    protected abstract T prepare(class_3302.class_11558 store);

    protected abstract void apply(T prepared, class_3302.class_11558 store);

    @Override
    public void reload(class_3302.class_11558 store) {
        // Both run on the caller here; Fabric prepares off the main thread.
        apply(prepare(store), store);
    }
}
