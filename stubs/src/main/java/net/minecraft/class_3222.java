// Stand-in for Minecraft's ServerPlayerEntity (class_3222), not the real class: see README.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_3222 extends class_1309 {
    private final GameProfile profile;

    public class_3222(class_3218 world, GameProfile profile) {
        // Every player starts at this fixed spot, not at a saved or world spawn position.
        super(world, new class_243(0.5, 64, 0.5), profile.getId());
        this.profile = profile;
    }

    public class_3218 method_51469() { return world; }
    public GameProfile method_7334() { return profile; }

    public void method_7353(class_2561 message, boolean overlay) {
        method_5682().print("[" + profile.getName() + "] " + (overlay ? "(action bar) " : "") + message.getString());
    }
}
