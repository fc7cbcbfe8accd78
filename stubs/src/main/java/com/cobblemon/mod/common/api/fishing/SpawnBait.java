// Stand-in for Cobblemon's SpawnBait, not the real class: see README.
package com.cobblemon.mod.common.api.fishing;

import net.minecraft.class_2960;

public class SpawnBait {
    public record Effect(class_2960 type, double value) {
        public class_2960 getType() { return type; }
        public double getValue() { return value; }
    }
}
