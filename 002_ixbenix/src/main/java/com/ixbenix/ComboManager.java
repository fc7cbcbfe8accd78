package com.ixbenix;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class ComboManager {
    /**
     * Keyed by player UUID; entries are never removed, so a combo lasts until another species is
     * caught.
     */
    private static final Map<UUID, ComboSession> sessions = new HashMap<>();

    public static class ComboSession {
        public String species;
        public int count;

        public ComboSession(String species, int count) {
            this.species = species;
            this.count = count;
        }
    }

    public static void handleCapture(class_3222 player, String caughtSpecies) {
        UUID id = player.method_5667();
        // The default isn't stored; the put at the end registers a new player's session.
        ComboSession session = sessions.getOrDefault(id, new ComboSession("", 0));

        if (session.species.equals(caughtSpecies)) {
            session.count++;

            // Sonido de éxito creciente
            player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    (class_3414) class_3417.field_14725.comp_349(),
                    class_3419.field_15248, 1.0f, 2.0f);

            player.method_7353(class_2561.method_43470("§aCatch Combo: " + session.count + " (" + caughtSpecies + ")"), true);
        } else {
            session.species = caughtSpecies;
            // A new species restarts the streak, counting this catch as 1.
            session.count = 1;
            player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    (class_3414) class_3417.field_14725.comp_349(),
                    class_3419.field_15248, 1.0f, 0.5f);

            player.method_7353(class_2561.method_43470("§eCombo Started: " + caughtSpecies), true);
        }
        sessions.put(id, session);
    }

    public static float getMultiplier(class_3222 player, String species) {
        ComboSession session = sessions.get(player.method_5667());
        if (session == null || !session.species.equals(species)) return 1.0f;

        // Checked highest first so each count gets its top tier: 5-10 give 1.5, 11-20 give 2.0,
        // 21-30 give 2.5, 31+ give 3.0.
        if (session.count >= 31) return 3.0f;
        if (session.count >= 21) return 2.5f;
        if (session.count >= 11) return 2.0f;
        if (session.count >= 5) return 1.5f;
        return 1.0f;
    }
}
