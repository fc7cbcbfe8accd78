// Stand-in for Cobblemon's Pokemon, not the real class: see README.
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

public class Pokemon {
    private final Species species;
    private final Set<String> forcedAspects;
    private boolean shiny;

    public Pokemon(Species species, Set<String> forcedAspects) {
        this.species = species;
        this.forcedAspects = forcedAspects;
    }

    public Species getSpecies() { return species; }
    public Set<String> getForcedAspects() { return forcedAspects; }
    public boolean getShiny() { return shiny; }
    public void setShiny(boolean shiny) { this.shiny = shiny; }
}
