// Stand-in for Minecraft's LivingEntity (class_1309), not the real class: see README.
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {
    public class_1309(class_3218 world, class_243 pos, UUID uuid) {
        super(world, pos, uuid);
    }
}
