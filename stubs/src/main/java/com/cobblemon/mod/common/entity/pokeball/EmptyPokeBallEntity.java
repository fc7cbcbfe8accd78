// Stand-in for Cobblemon's EmptyPokeBallEntity, not the real class: see README.
package com.cobblemon.mod.common.entity.pokeball;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;

public class EmptyPokeBallEntity extends class_1297 {
    public EmptyPokeBallEntity(class_3218 world, class_243 pos) {
        super(world, pos, UUID.randomUUID());
    }
}
