package com.cynevel.client.texture;

import java.nio.file.Path;

/**
 * One curated texture pack. `builtin` marks packs that ship with the mod; the
 * pack file lives at `source`.
 */
public record StylePack(String id, StyleCollection collection, String name, String author,
                        boolean builtin, Path source, long size, long added, String url, String sha1) {
    /** The folder-visible part (everything after the `collection/` prefix). */
    public String fileId() {
        // Without a '/', indexOf returns -1 and the whole id is returned.
        return id.substring(id.indexOf('/') + 1);
    }

    private static final long THREE_DAYS_MS = 3L * 24 * 60 * 60 * 1000;

    /** True for the three days after a non-builtin pack was added. */
    public boolean isNew() {
        // Builtin packs are never new. A future added time also counts as new.
        return !builtin && System.currentTimeMillis() - added < THREE_DAYS_MS;
    }
}
