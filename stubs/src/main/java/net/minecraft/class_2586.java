// Stand-in for Minecraft's BlockEntity (class_2586), not the real class: see README.
package net.minecraft;

public class class_2586 {
    private final class_2338 pos;

    public class_2586(class_2338 pos) {
        this.pos = pos;
    }

    public class_2338 getPos() { return pos; }
}
