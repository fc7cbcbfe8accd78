// Stand-in for Cobblemon's SpawnEvent, not the real class: see README.
package com.cobblemon.mod.common.api.events.entity;

import net.minecraft.class_1297;

public class SpawnEvent<T extends class_1297> {
    private final T entity;

    public SpawnEvent(T entity) {
        this.entity = entity;
    }

    public T getEntity() { return entity; }
}
