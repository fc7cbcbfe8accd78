// Stand-in for Cobblemon's event observable, not the real class: see README.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    private final List<Function1<T, Unit>> handlers = new CopyOnWriteArrayList<>();

    /**
     * The priority is ignored here, so handlers run in the order they subscribed; Cobblemon's
     * observable orders them by priority.
     */
    public void subscribe(Priority priority, Function1<T, Unit> handler) {
        handlers.add(handler);
    }

    public void emit(T event) {
        handlers.forEach(h -> h.invoke(event));
    }
}
