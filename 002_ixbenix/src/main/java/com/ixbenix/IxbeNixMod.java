package com.ixbenix;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;

import kotlin.Unit;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_3222;

/**
 * Registers the capture listener; the catch rate bonus itself is applied by the capture calculator
 * mixin.
 */
public class IxbeNixMod implements ModInitializer {
    @Override
    public void onInitialize() {
        System.out.println("IxbeNix: Loading...");

        // Escuchamos el evento de Cobblemon
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.NORMAL, event -> {
            PokemonCapturedEvent capturedEvent = (PokemonCapturedEvent) event;
            class_3222 player = capturedEvent.getPlayer();
            String species = capturedEvent.getPokemon().getSpecies().getName();

            // Updates the combo that later catch rate calculations read.
            ComboManager.handleCapture(player, species);
            return Unit.INSTANCE; // En Kotlin los handlers deben devolver Unit
        });
    }
}
