// Stand-in for Minecraft's Entity (class_1297), not the real class: see README.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid;
    protected final class_3218 world;
    /**
     * Fixed when the entity is made, whereas a Minecraft entity's position changes as it moves.
     */
    private final class_243 pos;
    private boolean removed;

    public class_1297(class_3218 world, class_243 pos, UUID uuid) {
        this.world = world;
        this.pos = pos;
        this.uuid = uuid;
    }

    public UUID method_5667() { return uuid; }
    public int method_5628() { return id; }
    public boolean method_31481() { return removed; }
    public class_1937 method_37908() { return world; }
    public MinecraftServer method_5682() { return world.getServer(); }
    public class_243 method_19538() { return pos; }
    public double method_23317() { return pos.field_1352; }
    public double method_23318() { return pos.field_1351; }
    public double method_23321() { return pos.field_1350; }

    /** Takes the entity out of its world. */
    public void discard() {
        removed = true;
        world.remove(this);
    }
}
