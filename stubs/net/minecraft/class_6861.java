// Stand-in for Minecraft's MultiPackResourceManager (class_6861): resources by id over a list of packs, the last pack winning.
package net.minecraft;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

public class class_6861 implements class_3300 {
    private final List<class_3262> packs;

    public class_6861(List<class_3262> packs) { this.packs = List.copyOf(packs); }

    @Override
    public Optional<class_3298> method_14486(class_2960 id) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            class_7367<InputStream> in = packs.get(i).method_14405(class_3264.field_14188, id);
            if (in != null) return Optional.of(new class_3298(in));
        }
        return Optional.empty();
    }

    @Override
    public Map<class_2960, class_3298> method_14488(String folder, Predicate<class_2960> filter) {
        // Ids sort by their whole string here, while Minecraft's ids compare by path before
        // namespace.
        Map<class_2960, class_3298> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (class_3262 pack : packs) {
            pack.list(folder, (id, in) -> { if (filter.test(id)) out.put(id, new class_3298(in)); });
        }
        return out;
    }
}
