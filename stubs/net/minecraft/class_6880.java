// Stand-in for Minecraft's Holder (class_6880): a registered value and its key.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    T comp_349();
    Optional<class_5321<T>> method_40230();

    static <T> class_6880<T> of(String id, T value) { return new class_6883<>(class_2960.method_60656(id), value); }

    class class_6883<T> implements class_6880<T> {
        private final class_2960 id;
        private final T value;

        public class_6883(class_2960 id, T value) { this.id = id; this.value = value; }

        @Override public T comp_349() { return value; }
        @Override public Optional<class_5321<T>> method_40230() { return Optional.of(new class_5321<>(id)); }
    }
}
