/*
 * Raises the catch rate returned by CaptureCalculator's getCatchRate when a class_3222 throws,
 * scaling it by the multiplier ComboManager gives for that thrower and the target's species name.
 * With debug enabled in IxbeNixConfig, each such call prints the rate to standard output.
 */
package com.ixbenix.mixin;

import com.ixbenix.IxbeNixConfig;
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
     * Runs at each return of getCatchRate; cancellable is required for setReturnValue to replace
     * the result.
     */
    @Inject(method = "getCatchRate",
            at = @At("RETURN"),
            cancellable = true)
    default void injectComboBonus(
            class_1309 thrower,
            EmptyPokeBallEntity pokeBallEntity,
            PokemonEntity target,
            float catchRate,
            CallbackInfoReturnable<Float> cir) {

        // Only apply bonus when a player is the thrower
        if (!(thrower instanceof class_3222 player)) return;

        // This is the rate getCatchRate is about to return, not the catchRate argument.
        float original = cir.getReturnValue();
        String species = target.getPokemon().getSpecies().getName();
        float multiplier = ComboManager.getMultiplier(player, species);

        // Multipliers of 1.0 or less leave the rate unchanged, so it is never lowered; for
        // example, 0.3 with multiplier 1.5 becomes 0.45.
        if (multiplier > 1.0f) {
            float boosted = original * multiplier;
            cir.setReturnValue(boosted);

            if (IxbeNixConfig.get().debug) {
                System.out.println("[IxbeNix DEBUG] catchRate " + original
                        + " x" + multiplier + " = " + boosted
                        + " for " + species + " by " + player.method_7334().getName());
            }
        } else if (IxbeNixConfig.get().debug) {
            System.out.println("[IxbeNix DEBUG] catchRate " + original
                    + " (no combo bonus) for " + species
                    + " by " + player.method_7334().getName());
        }
    }
}
