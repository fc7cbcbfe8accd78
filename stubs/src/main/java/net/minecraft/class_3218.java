// Stand-in for Minecraft's ServerWorld (class_3218), not the real class: see README.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final Map<UUID, class_1297> entities = new HashMap<>();
    private final Map<Long, class_2818> chunks = new HashMap<>();
    private final class_3215 chunkManager = new class_3215(this);

    public class_3218(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public class_3215 method_14178() { return chunkManager; }
    public class_1297 method_14190(UUID uuid) { return entities.get(uuid); }

    public void method_43128(class_3222 except, double x, double y, double z, class_3414 sound,
                             class_3419 category, float volume, float pitch) {
        server.print("[sound] " + sound.id() + " " + category.method_14840() + " " + volume + " " + pitch);
    }

    public void spawn(class_1297 entity) { entities.put(entity.method_5667(), entity); }
    void remove(class_1297 entity) { entities.remove(entity.method_5667()); }

    public class_1297 byId(int id) {
        return entities.values().stream().filter(e -> e.method_5628() == id).findFirst().orElse(null);
    }

    /** Places a block entity in its chunk, loaded or not. */
    public void addBlockEntity(class_2586 blockEntity) {
        class_2338 pos = blockEntity.getPos();
        chunk(pos.method_10263() >> 4, pos.method_10260() >> 4).method_12214().put(pos, blockEntity);
    }

    /** The chunk at these chunk coordinates, made empty on first use, whether loaded or not. */
    class_2818 chunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(((long) chunkX << 32) ^ (chunkZ & 0xffffffffL), k -> new class_2818());
    }
}
