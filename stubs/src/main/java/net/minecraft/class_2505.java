// Stand-in for Minecraft's NbtSizeTracker (class_2505), not the real class: see README.
package net.minecraft;

public class class_2505 {
    public static class_2505 method_53898() { return new class_2505(); }
}
