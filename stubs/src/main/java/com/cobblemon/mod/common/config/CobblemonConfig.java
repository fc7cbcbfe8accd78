// Stand-in for Cobblemon's config, not the real class: see README.
package com.cobblemon.mod.common.config;

public class CobblemonConfig {
    private final float shinyRate = 8192f;

    public float getShinyRate() { return shinyRate; }
}
