// Stand-in for Cobblemon's CaptureCalculator, not the real interface: see README.
package com.cobblemon.mod.common.api.pokeball.catching.calculators;

import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1309;

public interface CaptureCalculator {
    /** The stand-in's own calculator: the species' base catch rate it is given. */
    CaptureCalculator BASE = (thrower, pokeBallEntity, target, catchRate) -> catchRate;

    float getCatchRate(class_1309 thrower, EmptyPokeBallEntity pokeBallEntity, PokemonEntity target, float catchRate);
}
