// Stand-in for Minecraft's Registry (class_2378), not the real class: see README.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> entries = new HashMap<>();

    public T method_10223(class_2960 id) { return entries.get(id); }

    void register(class_2960 id, T value) { entries.put(id, value); }
}
