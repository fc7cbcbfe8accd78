// Stand-in for Cobblemon's PokeSnackBlockEntity, not the real class: see README.
package com.cobblemon.mod.common.block.entity;

import com.cobblemon.mod.common.api.fishing.SpawnBait;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2586;

public class PokeSnackBlockEntity extends class_2586 {
    private final List<SpawnBait.Effect> baitEffects;

    public PokeSnackBlockEntity(class_2338 pos, List<SpawnBait.Effect> baitEffects) {
        super(pos);
        this.baitEffects = baitEffects;
    }

    public List<SpawnBait.Effect> getBaitEffects() { return baitEffects; }
}
