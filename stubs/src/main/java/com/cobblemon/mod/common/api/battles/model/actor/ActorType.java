// Stand-in for Cobblemon's battle ActorType, not the real enum: see README.
package com.cobblemon.mod.common.api.battles.model.actor;

public enum ActorType {
    PLAYER, WILD
}
