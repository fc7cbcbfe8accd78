// Stand-in for Minecraft's World (class_1937), not the real class: see README.
package net.minecraft;

public abstract class class_1937 {
}
