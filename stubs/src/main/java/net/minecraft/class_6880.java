// Stand-in for Minecraft's RegistryEntry (class_6880), not the real class: see README.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();
}
