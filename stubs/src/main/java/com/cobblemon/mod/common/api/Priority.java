// Stand-in for Cobblemon's event Priority, not the real enum: see README.
package com.cobblemon.mod.common.api;

public enum Priority {
    NORMAL
}
