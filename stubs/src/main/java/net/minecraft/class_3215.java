// Stand-in for Minecraft's ServerChunkManager (class_3215), not the real class: see README.
package net.minecraft;

public class class_3215 {
    private static final int VIEW_DISTANCE = 10;
    private final class_3218 world;

    class_3215(class_3218 world) {
        this.world = world;
    }

    /** The chunk when it lies within the view distance of an online player, else null. */
    public class_2818 method_21730(int chunkX, int chunkZ) {
        for (class_3222 player : world.getServer().method_3760().players()) {
            int px = (int) Math.floor(player.method_23317()) >> 4;
            int pz = (int) Math.floor(player.method_23321()) >> 4;
            if (Math.abs(px - chunkX) <= VIEW_DISTANCE && Math.abs(pz - chunkZ) <= VIEW_DISTANCE) {
                return world.chunk(chunkX, chunkZ);
            }
        }
        return null;
    }
}
