package com.ixbenix;

import com.cobblemon.mod.common.api.fishing.SpawnBait;
import com.cobblemon.mod.common.block.entity.PokeSnackBlockEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Gère les combos de capture ET les chaînes shiny par espèce :
 *
 * <p>- Captures → combo de capture (multiplicateur + message de capture selon le seuil de la config).
 *   Le son joue TOUJOURS. Chaque capture incrémente aussi la chaîne shiny de l'espèce.
 * <p>- Pokémon mis hors-service en combat sauvage → chaîne shiny de l'espèce incrémentée + message.
 * <p>- Spawn déclencheur → toutes les chaînes shiny du joueur sont vidées.
 * <p>- Snack shiny_reroll à proximité → chance shiny boostée (affichée à part).
 */
public class ComboManager {

    /**
     * The snack bonus is shown only when the captured Pokémon carries this forced aspect, compared
     * as an exact string.
     */
    public static final String POKE_SNACK_CRUMBED_ASPECT = "poke_snack_crumbed";
    /**
     * Only bait effects whose type equals this id count towards the snack value; all other effect
     * types are ignored.
     */
    private static final class_2960 SHINY_REROLL_ID = class_2960.method_60655("cobblemon", "shiny_reroll");

    // ==================== CAPTURE ====================

    /**
     * Appelé quand un Pokémon est capturé.
     * Incrémente le combo de capture et la chaîne shiny de l'espèce ; joue le son et affiche
     * le message selon le seuil.
     * @param capturePos position où la capture a eu lieu (pour détecter un snack à proximité).
     *                   Peut être null → le bonus snack n'est pas appliqué.
     */
    public static void handleCapture(class_3222 player, Pokemon pokemon, class_243 capturePos) {
        IxbeNixConfig cfg = IxbeNixConfig.get();
        ComboPersistentState state = ComboPersistentState.get(player.method_5682());
        PlayerComboData data = state.getOrCreate(player.method_5667());

        String caughtSpecies = pokemon.getSpecies().getName();

        // --- Combo de capture ---
        boolean continuingIxbeNix = caughtSpecies.equals(data.catchSpecies);
        // A different species restarts at 1, not 0, so that this capture counts as the first of
        // the new combo.
        if (continuingIxbeNix) {
            data.catchCount++;
        } else {
            data.catchSpecies = caughtSpecies;
            data.catchCount = 1;
        }

        // --- Chaîne shiny de l'espèce capturée ---
        int shinyCount = data.incrementShinyChain(caughtSpecies);

        // --- Son (toujours joué) ---
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                cfg.getSoundEvent(), cfg.getSoundCategoryEnum(),
                cfg.soundVolume, continuingIxbeNix ? cfg.soundPitchOnContinue : cfg.soundPitchOnStart);

        // --- Message de capture (affichage seul, aucun impact sur les gains) ---
        if (data.catchCount >= cfg.captureMessageMinCount) {
            // Snack "poke_snack_crumbed" : si un shiny_reroll se trouve à proximité,
            // on affiche la chance augmentée en plus du combo.
            int snackValue = 0;
            // With a null world or capturePos the scan is skipped and snackValue stays 0, so no
            // snack suffix is added.
            if (cfg.snackShinyBonusEnabled
                    && pokemon.getForcedAspects().contains(POKE_SNACK_CRUMBED_ASPECT)
                    && player.method_51469() != null && capturePos != null) {
                snackValue = findNearestSnackShinyValue(player.method_51469(), capturePos,
                        cfg.snackScanRadius);
            }

            // shinyCount already includes this capture's increment, so the odds shown cover this
            // capture too.
            int shinyRolls = cfg.getShinyRollsFor(shinyCount);
            int denom = cfg.getEffectiveShinyOddsDenominator();
            // With a denominator of 4096 and 2 extra rolls, that makes 3 rolls: 1 - (4095/4096)^3
            // ≈ 0.000732, shown as 1 in 1366.
            long oneIn = computeOneIn(shinyRolls, denom);
            String snackSuffix = "";
            if (snackValue > 0) {
                long oneInWithSnack = computeOneInWithSnack(shinyRolls, snackValue, denom);
                snackSuffix = cfg.formatSnackBonusSuffix(snackValue, oneInWithSnack);
            }
            // This multiplier is only formatted into the message; rewards read it through
            // getMultiplier.
            float multiplier = cfg.getMultiplierFor(data.catchCount);
            String message = cfg.formatCaptureMessage(continuingIxbeNix, data.catchSpecies,
                    data.catchCount, multiplier, caughtSpecies, shinyCount, shinyRolls, oneIn,
                    snackSuffix);
            player.method_7353(class_2561.method_43470(message), true);
        }

        // Every capture writes the whole state file at once, even when no message was sent.
        state.markDirty();
    }

    /**
     * Appelé quand un Pokémon est mis hors-service en combat sauvage.
     * Incrémente la chaîne shiny de l'espèce immédiatement et envoie le message (si non vide).
     */
    public static void handleWildBattleFainted(class_3222 player, String species) {
        // An empty species would not be incremented anyway; returning here also skips the save and
        // the message.
        if (player == null || species == null || species.isEmpty()) return;
        ComboPersistentState state = ComboPersistentState.get(player.method_5682());
        PlayerComboData data = state.getOrCreate(player.method_5667());
        // The increment is saved before the message is built, so an empty message format still
        // advances the chain.
        int shinyCount = data.incrementShinyChain(species);
        state.markDirty();

        IxbeNixConfig cfg = IxbeNixConfig.get();
        int shinyRolls = cfg.getShinyRollsFor(shinyCount);
        int denom = cfg.getEffectiveShinyOddsDenominator();
        long oneIn = computeOneIn(shinyRolls, denom);
        String message = cfg.formatShinyLine(species, shinyCount, shinyRolls, oneIn, "");
        // An empty formatted line means the shiny message is turned off, so nothing is sent.
        if (!message.isEmpty()) {
            player.method_7353(class_2561.method_43470(message), true);
        }
    }

    // ==================== API MULTIPLIER ====================

    /**
     * Retourne le multiplicateur de récompense :
     * - {@code 1f} si le joueur n'a pas de données OU si le combo ne correspond pas à l'espèce donnée.
     * - Sinon : le tier du combo courant (via {@link IxbeNixConfig#getMultiplierFor(int)}).
     */
    public static float getMultiplier(class_3222 player, String species) {
        ComboPersistentState state = ComboPersistentState.get(player.method_5682());
        PlayerComboData data = state.players.get(player.method_5667());
        if (data == null)                                     return 1.0f;
        // A combo on another species gives the neutral 1.0. species must not be null, or equals
        // throws.
        if (!species.equals(data.catchSpecies))               return 1.0f;
        return IxbeNixConfig.get().getMultiplierFor(data.catchCount);
    }

    // ==================== CHAÎNE SHINY ====================

    /**
     * Rolls shiny cumulés de la chaîne de l'espèce au moment de l'appel (lecture seule).
     * Retourne 0 si aucune chaîne n'est active pour cette espèce.
     */
    public static int getShinyRolls(class_3222 player, String species) {
        ComboPersistentState state = ComboPersistentState.get(player.method_5682());
        PlayerComboData data = state.players.get(player.method_5667());
        if (data == null) return 0;
        int chain = data.getShinyChain(species);
        // A chain of 0 gives 0 rolls without asking the config.
        if (chain <= 0) return 0;
        return IxbeNixConfig.get().getShinyRollsFor(chain);
    }

    /**
     * Vide toutes les chaînes shiny du joueur quand un Pokémon spawn.
     * Le message (si configuré) est envoyé APRÈS le reset, au joueur s'il est en ligne.
     * Le combo de capture n'est pas touché.
     */
    public static void resetShinyChainsOnSpawn(MinecraftServer server,
                                               UUID playerId, String triggerSpecies) {
        if (server == null || playerId == null) return;
        ComboPersistentState state = ComboPersistentState.get(server);
        PlayerComboData data = state.players.get(playerId);
        // When there is nothing to clear, the file is not written and no message is sent.
        if (data == null || data.shinyChains.isEmpty()) return;

        // Both values must be read before clear(), or they would always be 0.
        int triggerCount = data.getShinyChain(triggerSpecies);
        int totalChainsCleared = data.shinyChains.size();
        data.shinyChains.clear();
        // The reset is saved before the online lookup, so offline players lose their chains as
        // well.
        state.markDirty();

        class_3222 player = server.method_3760().method_14602(playerId);
        if (player == null) return; // joueur offline : reset fait, pas de message

        IxbeNixConfig cfg = IxbeNixConfig.get();
        // Si messageShinyResetOnSpawn est vide → aucun message.
        if (cfg.messageShinyResetOnSpawn == null || cfg.messageShinyResetOnSpawn.isEmpty()) return;

        String msg = cfg.formatShinyResetMessage(triggerSpecies, triggerCount, totalChainsCleared);
        // Unlike the capture messages, this one is sent with false instead of true.
        player.method_7353(class_2561.method_43470(msg), false);
    }

    // ==================== SNACK SHINY PROXIMITY ====================

    /**
     * Cherche le snack {@code shiny_reroll} le plus proche dans {@code radius} autour de pos
     * (chunks chargés uniquement). Retourne {@code 0} si aucun n'est trouvé, sinon sa
     * <b>valeur cumulée</b>.
     */
    public static int findNearestSnackShinyValue(class_3218 world, class_243 pos, double radius) {
        PokeSnackBlockEntity snack = findNearestShinyRerollSnack(world, pos, radius);
        return snack == null ? 0 : sumShinyRerollValue(snack);
    }

    /** Variante qui retourne l'instance du snack le plus proche (ou null). */
    public static PokeSnackBlockEntity findNearestShinyRerollSnack(class_3218 world, class_243 pos, double radius) {
        // A radius of zero or less finds nothing rather than scanning a single chunk.
        if (world == null || pos == null || radius <= 0) return null;

        double radiusSq = radius * radius;
        class_3215 scm = world.method_14178();
        // A radius of 20 gives ceil(1.25) = 2, so a 5×5 square of chunks is scanned around the
        // centre chunk.
        int chunkRadius = (int) Math.ceil(radius / 16.0);
        // Flooring before >> 4 keeps negative coordinates right: x = -0.5 floors to -1, and -1 >>
        // 4 = -1 (chunk -1, not 0).
        int centerCx = ((int) Math.floor(pos.field_1352)) >> 4;
        int centerCz = ((int) Math.floor(pos.field_1350)) >> 4;

        PokeSnackBlockEntity best = null;
        double bestDistSq = Double.MAX_VALUE;

        for (int dcx = -chunkRadius; dcx <= chunkRadius; dcx++) {
            for (int dcz = -chunkRadius; dcz <= chunkRadius; dcz++) {
                class_2818 chunk = scm.method_21730(centerCx + dcx, centerCz + dcz);
                if (chunk == null) continue; // chunk déchargé -> skip sans le forcer
                Map<class_2338, class_2586> blockEntities = chunk.method_12214();
                for (Map.Entry<class_2338, class_2586> entry : blockEntities.entrySet()) {
                    if (!(entry.getValue() instanceof PokeSnackBlockEntity snack)) continue;
                    class_2338 bp = entry.getKey();
                    // Squared distance to the block centre is compared with radiusSq, so no square
                    // root is needed.
                    double distSq = pos.method_1028(
                            bp.method_10263() + 0.5, bp.method_10264() + 0.5, bp.method_10260() + 0.5);
                    if (distSq > radiusSq) continue;
                    // Snacks with no positive shiny_reroll value are skipped, so a nearer plain
                    // snack cannot hide one farther away.
                    if (sumShinyRerollValue(snack) <= 0) continue;
                    // The strict < keeps the first snack found when two are at the same distance.
                    if (distSq < bestDistSq) {
                        bestDistSq = distSq;
                        best = snack;
                    }
                }
            }
        }
        return best;
    }

    /** Somme les valeurs d'effets {@code shiny_reroll} d'un snack. Plusieurs effets du même type sont cumulés. */
    private static int sumShinyRerollValue(PokeSnackBlockEntity snack) {
        // Effects are summed as doubles and rounded up once, so 0.5 + 0.5 gives 1 and a lone 0.2
        // also gives 1. A sum of 0 or less gives 0, which means "no snack".
        double sum = 0;
        for (SpawnBait.Effect effect : snack.getBaitEffects()) {
            if (effect == null) continue;
            if (SHINY_REROLL_ID.equals(effect.getType())) {
                sum += effect.getValue();
            }
        }
        // Arrondi à l'entier supérieur.
        return (int) Math.ceil(sum);
    }

    // ==================== PROBA SHINY ====================

    /**
     * Calcule le 1/X shiny effectif avec les rolls cumulés, sans snack.
     */
    public static long computeOneIn(int comboExtraRolls, int denominator) {
        // A denominator below 1 is clamped to 1, which gives p = 1 and "1 in 1".
        int denom = Math.max(1, denominator);
        double p = 1.0 - Math.pow(1.0 - (1.0 / denom), comboExtraRolls + 1);
        // An exponent of 0 or less (extra rolls ≤ -1) makes p ≤ 0; Long.MAX_VALUE stands for
        // "never".
        if (p <= 0) return Long.MAX_VALUE;
        return Math.max(1, Math.round(1.0 / p));
    }

    /**
     * Calcule le 1/X shiny effectif combiné avec un snack {@code shiny_reroll}.
     */
    public static long computeOneInWithSnack(int comboExtraRolls, int snackValue, int denominator) {
        int denom = Math.max(1, denominator);
        double pNotCombo = Math.pow(1.0 - (1.0 / denom), comboExtraRolls + 1);
        // The snack is a separate chance of (value + 1) / (denom + 1). For example, value 2 with
        // 4096 gives 3/4097. It is clamped to [0, 1] for large or negative values.
        double pSnack = (snackValue + 1.0) / (denom + 1.0);
        if (pSnack > 1.0) pSnack = 1.0;
        if (pSnack < 0.0) pSnack = 0.0;
        // Combo rolls and the snack are treated as independent, so their miss chances are
        // multiplied.
        double pNotShiny = pNotCombo * (1.0 - pSnack);
        double p = 1.0 - pNotShiny;
        if (p <= 0) return Long.MAX_VALUE;
        return Math.max(1, Math.round(1.0 / p));
    }
}
