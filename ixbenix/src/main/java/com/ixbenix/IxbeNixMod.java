package com.ixbenix;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.spawning.SpawnCause;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class IxbeNixMod implements ModInitializer {

    /**
     * Represents one queued reset: the triggering player's UUID, the species, the spawned entity
     * to recheck, and the ticks left before the check.
     */
    private static class PendingShinyReset {
        final UUID playerId;
        final String species;
        final PokemonEntity entity;
        int ticksLeft;
        PendingShinyReset(UUID playerId, String species, PokemonEntity entity, int ticksLeft) {
            this.playerId = playerId; this.species = species; this.entity = entity; this.ticksLeft = ticksLeft;
        }
    }

    // Délai (en ticks, ~1 s) avant de confirmer un spawn shiny. À la confirmation on vérifie que le Pokémon
    // est toujours dans le monde.
    private static final int SHINY_CONFIRM_DELAY_TICKS = 20;
    /**
     * This list holds spawns awaiting confirmation. The spawn listener adds entries, and only the
     * tick handler removes them.
     */
    private final List<PendingShinyReset> pendingResets = new ArrayList<>();

    @Override
    public void onInitialize() {
        System.out.println("IxbeNix : chargement...");

        IxbeNixConfig.load();
        IxbeNixCommand.register();

        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.NORMAL, event -> {
            class_3222 player = event.getPlayer();
            Pokemon pokemon = event.getPokemon();

            ComboManager.handleCapture(player, pokemon, event.getPokeBallEntity().method_19538());
            return Unit.INSTANCE;
        });

        // Combo KO : chaque Pokémon sauvage vaincu en combat est transmis au ComboManager
        // pour chaque joueur vainqueur.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, event -> {
            if (event.getWasWildCapture()) {
                return Unit.INSTANCE; // déjà comptée par POKEMON_CAPTURED
            }

            // Espèces sauvages vaincues (hors Pokémon de joueurs adverses en PvP).
            List<String> defeatedSpecies = new ArrayList<>();
            for (BattleActor loser : event.getLosers()) {
                if (loser.getType() != ActorType.WILD) {
                    continue;
                }
                // Every Pokémon of a wild loser is listed, duplicates included, so two fainted
                // Pokémon of one species are passed on twice.
                for (BattlePokemon bp : loser.getPokemonList()) {
                    String species = bp.getOriginalPokemon().getSpecies().getName();
                    if (species != null && !species.isEmpty()) {
                        defeatedSpecies.add(species);
                    }
                }
            }
            if (defeatedSpecies.isEmpty()) {
                return Unit.INSTANCE;
            }

            // Each player on the winning side is credited with every defeated species, and
            // non-player winners are skipped.
            for (BattleActor winner : event.getWinners()) {
                if (!(winner instanceof PlayerBattleActor pba)) {
                    continue;
                }
                class_3222 player = pba.getEntity();
                if (player == null) {
                    continue;
                }
                for (String species : defeatedSpecies) {
                    ComboManager.handleWildBattleFainted(player, species);
                }
            }
            return Unit.INSTANCE;
        });

        // Hook du lancer shiny : convertit les lancers bonus du joueur pour l'espèce en un taux effectif 1/N
        // (probabilité qu'au moins un des extraRolls + 1 lancers indépendants réussisse).
        CobblemonEvents.SHINY_CHANCE_CALCULATION.subscribe(Priority.NORMAL, event -> {
            event.addModificationFunction((rate, player, pokemon) -> {
                // Without a player there is no combo to look up, so the rate is left as Cobblemon
                // computed it.
                if (player == null) {
                    return rate;
                }

                int extraRolls = ComboManager.getShinyRolls(player, pokemon.getSpecies().getName());
                if (extraRolls <= 0) {
                    return rate;
                }

                double r = rate;
                if (r <= 0.0d) {
                    return rate;
                }

                // Probabilité que AU MOINS un des (extraRolls + 1) lancers indépendants réussisse.
                double pTotal = 1.0d - Math.pow(1.0d - (1.0d / r), extraRolls + 1);
                if (pTotal <= 0.0d) {
                    return rate;
                }

                float effective = (float) (1.0d / pTotal);
                // When r is 1 or less, the formula gives no smaller denominator, so the base rate
                // is kept unchanged.
                if (effective >= r) {
                    return rate; // pas de gain réel
                }

                if (IxbeNixConfig.get().debug) {
                    System.out.println("[IxbeNix DEBUG] shiny rate 1/" + r
                            + " -> 1/" + effective
                            + " (+" + extraRolls + " lancers) pour "
                            + pokemon.getSpecies().getName()
                            + " par " + player.method_7334().getName());
                }

                return effective;
            });

            return Unit.INSTANCE;
        });

        // À chaque spawn shiny provoqué par un joueur ayant une chaîne shiny active sur l'espèce,
        // programme une réinitialisation différée de ses chaînes shiny.
        CobblemonEvents.POKEMON_ENTITY_SPAWN.subscribe(Priority.NORMAL, event -> {
            IxbeNixConfig cfg = IxbeNixConfig.get();

            if (!cfg.resetOnShinySpawn) {
                return Unit.INSTANCE;
            }

            class_1297 entity = event.getEntity();

            if (!(entity instanceof PokemonEntity pokemonEntity)) {
                return Unit.INSTANCE;
            }

            Pokemon pokemon = pokemonEntity.getPokemon();

            if (!pokemon.getShiny()) {
                return Unit.INSTANCE;
            }

            SpawnCause cause = pokemonEntity.getSpawnCause();

            if (cause == null) {
                return Unit.INSTANCE;
            }

            class_1297 causeEntity = cause.getEntity();

            if (!(causeEntity instanceof class_3222 player)) {
                return Unit.INSTANCE;
            }

            // Filtre avant enfilement : si l'espèce n'a pas de chaîne shiny active pour ce joueur,
            // inutile de différer (rien à réinitialiser ni à annoncer).
            String species = pokemon.getSpecies().getName();
            if (ComboManager.getShinyRolls(player, species) <= 0) {
                return Unit.INSTANCE;
            }

            // Diffère : enregistre la réinitialisation, vérifiée après SHINY_CONFIRM_DELAY_TICKS ticks serveur.
            // Ne modifie pas encore les chaînes du joueur — l'annonce/reset n'a lieu qu'à la confirmation du spawn.
            pendingResets.add(new PendingShinyReset(player.method_5667(), species, pokemonEntity, SHINY_CONFIRM_DELAY_TICKS));

            if (cfg.debug) {
                System.out.println("[IxbeNix DEBUG] shiny détecté espèce=" + species
                        + " déclencheur=" + player.method_7334().getName() + " — confirmation dans " + SHINY_CONFIRM_DELAY_TICKS + " ticks.");
            }

            return Unit.INSTANCE;
        });

        // Chaque tick serveur : exécute les réinitialisations différées dont le spawn shiny est confirmé.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (pendingResets.isEmpty()) {
                return;
            }

            IxbeNixConfig cfg = IxbeNixConfig.get();
            boolean debug = cfg.debug;

            // The list is walked backwards so that remove(i) does not shift entries that have not
            // been visited yet.
            for (int i = pendingResets.size() - 1; i >= 0; i--) {
                PendingShinyReset p = pendingResets.get(i);

                // The counter is decremented once per server tick. An entry queued with 20 is
                // checked on the 20th tick after it was added, and then removed whether or not it
                // is confirmed.
                if (--p.ticksLeft <= 0) {
                    // Confirmation que le Pokémon est réellement dans le monde :
                    //  - l'entité n'a pas été retirée,
                    //  - et c'est toujours elle qui est enregistrée sous son UUID dans le monde serveur.
                    boolean confirmed = !p.entity.method_31481()
                            && p.entity.method_37908() instanceof class_3218 sw
                            && sw.method_14190(p.entity.method_5667()) == p.entity;

                    if (confirmed) {
                        if (debug) {
                            System.out.println("[IxbeNix DEBUG] shiny CONFIRMÉ entity " + p.entity.method_5628()
                                    + " (" + p.species + ") getShiny()=" + p.entity.getPokemon().getShiny()
                                    + " — reset des chaînes shiny de " + p.playerId);
                        }
                        // Chains are touched only here, so a shiny removed during the delay leaves
                        // them intact. Each confirmed entry calls the reset once, so two shinies
                        // queued for one player trigger two resets.
                        ComboManager.resetShinyChainsOnSpawn(server, p.playerId, p.species);
                    } else if (debug) {
                        System.out.println("[IxbeNix DEBUG] shiny NON confirmé entity " + p.entity.method_5628()
                                + " (" + p.species + ") — spawn annulé/retiré, chaînes préservées, aucune annonce.");
                    }

                    pendingResets.remove(i);
                }
            }
        });
    }
}
