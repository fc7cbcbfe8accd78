// Stand-in for Cobblemon's species registry, not the real object: see README.
// A short list of species with their base catch rates, looked up by lower-case name.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();
    private static final Map<String, Species> BY_NAME = new LinkedHashMap<>();

    static {
        Object[][] species = {{"Bulbasaur", 45}, {"Charmander", 45}, {"Squirtle", 45}, {"Caterpie", 255},
                {"Weedle", 255}, {"Pidgey", 255}, {"Rattata", 255}, {"Pikachu", 190}, {"Abra", 200},
                {"Gastly", 190}, {"Magikarp", 255}, {"Eevee", 45}};
        for (Object[] s : species) {
            BY_NAME.put(((String) s[0]).toLowerCase(), new Species((String) s[0], (Integer) s[1]));
        }
    }

    public static Collection<Species> getSpecies() { return BY_NAME.values(); }

    public static Species getByName(String name) { return BY_NAME.get(name); }
}
