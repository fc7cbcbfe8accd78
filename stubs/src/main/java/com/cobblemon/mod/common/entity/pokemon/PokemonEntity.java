// Stand-in for Cobblemon's PokemonEntity, not the real class: see README.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.api.spawning.SpawnCause;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3218;

public class PokemonEntity extends class_1309 {
    private final Pokemon pokemon;
    private final SpawnCause spawnCause;

    public PokemonEntity(class_3218 world, class_243 pos, Pokemon pokemon, SpawnCause spawnCause) {
        super(world, pos, UUID.randomUUID());
        this.pokemon = pokemon;
        this.spawnCause = spawnCause;
    }

    public Pokemon getPokemon() { return pokemon; }
    public SpawnCause getSpawnCause() { return spawnCause; }
}
