// Stand-in for Cobblemon's ShinyChanceCalculationEvent, not the real class: see README.
// The rate is a 1-in-N denominator; each modification function in turn gets the previous result.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function3;
import net.minecraft.class_3222;

public class ShinyChanceCalculationEvent {
    private final float baseChance;
    private final Pokemon pokemon;
    private final List<Function3<Float, class_3222, Pokemon, Float>> functions = new ArrayList<>();

    public ShinyChanceCalculationEvent(float baseChance, Pokemon pokemon) {
        this.baseChance = baseChance;
        this.pokemon = pokemon;
    }

    public void addModificationFunction(Function3<Float, class_3222, Pokemon, Float> function) {
        functions.add(function);
    }

    public float calculate(class_3222 player) {
        float rate = baseChance;
        for (Function3<Float, class_3222, Pokemon, Float> function : functions) {
            rate = function.invoke(rate, player, pokemon);
        }
        return rate;
    }
}
