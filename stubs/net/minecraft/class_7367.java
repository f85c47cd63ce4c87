// Stand-in for Minecraft's IoSupplier (class_7367): opens something that may fail with an IOException.
package net.minecraft;

import java.io.IOException;

public interface class_7367<T> {
    T get() throws IOException;
}
