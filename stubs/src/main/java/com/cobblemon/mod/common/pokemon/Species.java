// Stand-in for Cobblemon's Species, not the real class: see README.
package com.cobblemon.mod.common.pokemon;

public class Species {
    private final String name;
    private final int catchRate;

    public Species(String name, int catchRate) {
        this.name = name;
        this.catchRate = catchRate;
    }

    public String getName() { return name; }
    public int getCatchRate() { return catchRate; }
}
