// Stand-in for Cobblemon's BattleActor, not the real class: see README.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;

public class BattleActor {
    private final ActorType type;
    private final List<BattlePokemon> pokemonList;

    public BattleActor(ActorType type, List<BattlePokemon> pokemonList) {
        this.type = type;
        this.pokemonList = pokemonList;
    }

    public ActorType getType() { return type; }
    public List<BattlePokemon> getPokemonList() { return pokemonList; }
}
