package com.ixbenix.mixin;

import com.ixbenix.ComboManager;
import com.cobblemon.mod.common.api.pokeball.catching.calculators.CaptureCalculator;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CaptureCalculator.class)
public interface MixinCaptureCalculator {

    /**
     * Scales the rate getCatchRate already returned by the thrower's combo multiplier.
     */
    @Inject(method = "getCatchRate", at = @At("RETURN"), cancellable = true)
    default void injectComboBonus(
            class_1309 thrower,
            EmptyPokeBallEntity pokeBallEntity,
            PokemonEntity target,
            float catchRate,
            CallbackInfoReturnable<Float> cir
    ) {
        // Only player throwers get a bonus; others keep the original rate.
        if ((Object) thrower instanceof class_3222 player) {
            float originalRate = cir.getReturnValue();
            String speciesName = target.getPokemon().getSpecies().getName();

            float multiplier = ComboManager.getMultiplier(player, speciesName);

            // Example: a rate of 0.4 during an 11-20 streak of the same species becomes 0.8.
            if (multiplier > 1.0f) {
                cir.setReturnValue(originalRate * multiplier);
            }
        }
    }
}
