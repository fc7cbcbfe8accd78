// Stand-in for Minecraft's Registries (class_7923), not the real class: see README.
// The sound registry holds a few note-block and player sounds.
package net.minecraft;

public class class_7923 {
    public static final class_2378<class_3414> field_41172 = new class_2378<>();

    static {
        for (String path : new String[] {"block.note_block.chime", "block.note_block.bell", "block.note_block.pling",
                "entity.experience_orb.pickup", "entity.player.levelup"}) {
            class_2960 id = class_2960.method_60655("minecraft", path);
            field_41172.register(id, new class_3414(id));
        }
    }
}
