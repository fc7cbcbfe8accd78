/*
 * Holds the mod's tunable settings as one lazily created shared instance, read from a
 * pretty-printed JSON file under the loader's config directory and written back only when that
 * file is absent. The first get() triggers load(), which parses the file and patches gaps with
 * fillMissing, or falls back to createDefault when reading or parsing throws. Tier lookups turn a
 * combo count into a capture multiplier or a number of extra shiny rolls, and the odds helper
 * picks a 1/N denominator. The format methods fill %placeholder% templates into chat lines, and
 * the sound helpers resolve the configured id and category strings, each with a fixed fallback.
 */
package com.ixbenix;

import com.cobblemon.mod.common.Cobblemon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

/**
 * Gson fills these public fields by name from matching JSON keys. Boolean and Integer are wrapper
 * types, so an absent key stays null and fillMissing can tell it apart from an explicit false or
 * 0. Absent primitive numbers read as 0 instead and are caught by the <= 0 checks.
 */
public class IxbeNixConfig {

    // === Paliers de bonus de capture ===
    public static class CaptureTier {
        /**
         * This is the combo count from which the tier applies; getMultiplierFor compares with >=,
         * so a tier with minCombo 4 already counts at the fourth catch.
         */
        public int minCombo;
        /**
         * The lookup starts from 1.0, so a multiplier at or below 1.0 never wins.
         */
        public float multiplier;

        /**
         * Gives Gson a no-arg constructor for building tiers from the JSON array.
         */
        public CaptureTier() {}
        public CaptureTier(int minCombo, float multiplier) {
            this.minCombo = minCombo;
            this.multiplier = multiplier;
        }
    }


    // === Paliers de bonus de lancers shiny ===
    public static class ShinyTier {
        public int minCombo;
        /**
         * The lookup starts from 0, so zero or negative extra rolls never take effect.
         */
        public int extraRolls;

        public ShinyTier() {}
        public ShinyTier(int minCombo, int extraRolls) {
            this.minCombo = minCombo;
            this.extraRolls = extraRolls;
        }
    }

    /**
     * Tiers need not be sorted, because both lookups scan the whole list and keep the largest
     * qualifying value.
     */
    public List<CaptureTier> captureMultiplierTiers;
    public List<ShinyTier> shinyRollTiers;

    // === Cotes shiny ===
    // Mode de source des cotes chromatiques :
    //   "cobblemon" = lit le taux chromatique configuré dans Cobblemon (getShinyRate()).
    //                 Repli sur shinyOddsDenominator si le taux est indisponible.
    //   autre valeur (ex. "manual") = utilise uniquement shinyOddsDenominator.
    public String shinyOddsMode;

    // Dénominateur « 1/N » utilisé hors mode "cobblemon" ou si le taux Cobblemon est indisponible.
    public int shinyOddsDenominator;

    public double shinyScanRadius;

    // === Son de progression ===
    public String soundId;
    public String soundCategory;
    public float soundVolume;
    public float soundPitchOnContinue;
    public float soundPitchOnStart;

    // === Messages HUD ===
    // Placeholders combo : %catchSpecies%, %catchCount%, %multiplier%
    // Placeholders shiny : %species%, %shinyCount%, %shinyRolls%, %oneIn%, %snackBonus%
    public String captureLineContinue;
    public String captureLineStart;
    public String shinyLine;
    public String captureMessageSeparator;

    /**
     * Only null is replaced by the default 30; zero or negative values are kept as written.
     */
    public Integer captureMessageMinCount;

    // === Reset shiny au spawn ===
    // Annonce chat d'une réinitialisation des chaînes shiny suite à un spawn shiny.
    // Placeholders : %species% (déclencheur), %count% (chaîne avant reset), %totalChains% (nombre total de chaînes réinitialisées).
    public String messageShinyResetOnSpawn;

    public Boolean resetOnShinySpawn;

    // === Bonus shiny des Snacks Shiny ===
    public Boolean snackShinyBonusEnabled;

    // Rayon (en blocs) de recherche des Snacks Shiny.
    public double snackScanRadius;

    // Suffixe inséré via %snackBonus% dans la ligne shiny.
    // %rolls% = nombre de lancers snack, %oneIn% = borne effective associée.
    public String snackBonusSuffix;

    public Boolean debug;


    /**
     * Pretty printing keeps the saved config.json indented for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The shared instance is null until the first load() and is replaced wholesale by every later
     * load().
     */
    private static IxbeNixConfig INSTANCE;

    public static IxbeNixConfig get() {
        if (INSTANCE == null) {
            load();
        }
        return INSTANCE;
    }

    public static void load() {
        Path configFile = configFile();

        try {
            // A missing file produces the defaults and writes them out, so the first run leaves an
            // editable file; an existing file is never rewritten here.
            if (Files.exists(configFile)) {
                String json = Files.readString(configFile);
                IxbeNixConfig loaded = GSON.fromJson(json, IxbeNixConfig.class);
                // Gson returns null for empty or whitespace-only content, which this line turns
                // into the defaults.
                INSTANCE = loaded != null ? loaded : createDefault();
                // Les anciennes configs peuvent ne pas contenir tous les champs :
                // reporte les valeurs par défaut pour les champs absents.
                fillMissing(INSTANCE);
            } else {
                INSTANCE = createDefault();
                save();
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON, leaves defaults in memory without saving, so
            // the file on disk stays as it was.
            System.err.println("IxbeNix : échec du chargement de la config, valeurs par défaut utilisées : " + e);
            INSTANCE = createDefault();
        }
    }

    public static void save() {
        Path dir = configDir();
        Path configFile = configFile();

        try {
            // Creating the ixbenix directory first lets the write succeed on a fresh install; an
            // IOException is only logged and memory is unchanged.
            Files.createDirectories(dir);
            Files.writeString(configFile, GSON.toJson(INSTANCE));
        } catch (IOException e) {
            System.err.println("IxbeNix : échec de la sauvegarde de la config : " + e);
        }
    }

    private static Path configDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("ixbenix");
    }

    private static Path configFile() {
        return configDir().resolve("config.json");
    }

    private static IxbeNixConfig createDefault() {
        IxbeNixConfig c = new IxbeNixConfig();

        // Wrapping in ArrayList makes the tier lists mutable, unlike the bare List.of result.
        c.captureMultiplierTiers = new ArrayList<>(List.of(
                new CaptureTier(4, 1.5f),
                new CaptureTier(9, 2.0f),
                new CaptureTier(18, 2.5f),
                new CaptureTier(28, 3.0f),
                new CaptureTier(45, 3.5f),
                new CaptureTier(65, 4.0f),
                new CaptureTier(100, 4.5f),
                new CaptureTier(140, 5.0f),
                new CaptureTier(220, 5.5f)
        ));

        c.shinyRollTiers = new ArrayList<>(List.of(
                new ShinyTier(10, 1),
                new ShinyTier(25, 2),
                new ShinyTier(50, 3),
                new ShinyTier(100, 4),
                new ShinyTier(200, 5),
                new ShinyTier(400, 6),
                new ShinyTier(800, 7)
        ));

        c.shinyOddsMode = "cobblemon";
        c.shinyOddsDenominator = 30000;
        c.shinyScanRadius = 30.0d;

        c.soundId = "minecraft:block.note_block.chime";
        c.soundCategory = "PLAYERS";
        c.soundVolume = 1.0f;
        c.soundPitchOnContinue = 2.0f;
        c.soundPitchOnStart = 0.5f;

        c.captureLineContinue = "§aCapture ×%multiplier% §7(%catchSpecies% %catchCount%)";
        c.captureLineStart = "§eCombo capture démarré §7(%catchSpecies%)";
        c.shinyLine = "§dShiny %species% : %shinyCount% §7(≈§b1/%oneIn%§7)%snackBonus%";
        c.captureMessageSeparator = " §8| ";

        c.captureMessageMinCount = 30;
        c.messageShinyResetOnSpawn = "§d§l✦ Un %species% shiny est apparu (chaîne %count%) ! §eToutes vos chaînes shiny (%totalChains%) ont été réinitialisées.";
        c.resetOnShinySpawn = true;

        c.snackShinyBonusEnabled = true;
        c.snackScanRadius = 8.0d;
        c.snackBonusSuffix = " §6[Snack +%rolls% ≈ §b1/%oneIn%§6]";

        c.debug = false;

        return c;
    }

    // Complète les champs absents ou invalides avec les valeurs par défaut.
    private static void fillMissing(IxbeNixConfig c) {
        // A fresh default object supplies each replacement, so no list is shared with another
        // config instance.
        IxbeNixConfig d = createDefault();
        // Only a null list is replaced; an empty list stays empty, so the lookups then return
        // their base values 1.0 and 0.
        if (c.captureMultiplierTiers == null) c.captureMultiplierTiers = d.captureMultiplierTiers;
        if (c.shinyRollTiers == null) c.shinyRollTiers = d.shinyRollTiers;
        if (c.shinyOddsMode == null) c.shinyOddsMode = d.shinyOddsMode;
        // Numeric primitives absent from the JSON read as 0, so <= 0 covers both missing and
        // non-positive values; for example, a soundVolume of 0 also becomes 1.0.
        if (c.shinyOddsDenominator <= 0) c.shinyOddsDenominator = d.shinyOddsDenominator;
        if (c.shinyScanRadius <= 0) c.shinyScanRadius = d.shinyScanRadius;
        if (c.soundId == null) c.soundId = d.soundId;
        if (c.soundCategory == null) c.soundCategory = d.soundCategory;
        if (c.soundVolume <= 0) c.soundVolume = d.soundVolume;
        if (c.soundPitchOnContinue <= 0) c.soundPitchOnContinue = d.soundPitchOnContinue;
        if (c.soundPitchOnStart <= 0) c.soundPitchOnStart = d.soundPitchOnStart;
        if (c.captureLineContinue == null) c.captureLineContinue = d.captureLineContinue;
        if (c.captureLineStart == null) c.captureLineStart = d.captureLineStart;
        if (c.shinyLine == null) c.shinyLine = d.shinyLine;
        if (c.captureMessageSeparator == null) c.captureMessageSeparator = d.captureMessageSeparator;
        if (c.captureMessageMinCount == null) c.captureMessageMinCount = d.captureMessageMinCount;
        if (c.messageShinyResetOnSpawn == null) c.messageShinyResetOnSpawn = d.messageShinyResetOnSpawn;
        if (c.resetOnShinySpawn == null) c.resetOnShinySpawn = d.resetOnShinySpawn;
        if (c.snackShinyBonusEnabled == null) c.snackShinyBonusEnabled = d.snackShinyBonusEnabled;
        if (c.snackScanRadius <= 0) c.snackScanRadius = d.snackScanRadius;
        if (c.snackBonusSuffix == null) c.snackBonusSuffix = d.snackBonusSuffix;
        if (c.debug == null) c.debug = d.debug;
    }

    /**
     * With the default tiers, count 20 meets minCombo 4, 9 and 18, so the best multiplier is 2.5;
     * count 3 meets none and stays at 1.0.
     */
    public float getMultiplierFor(int count) {
        float best = 1.0f;

        for (CaptureTier t : captureMultiplierTiers) {
            if (count >= t.minCombo && t.multiplier > best) {
                best = t.multiplier;
            }
        }

        return best;
    }

    // Dénominateur effectif « 1/N » :
    // mode "cobblemon" : taux chromatique configuré dans Cobblemon, s'il est disponible et positif ;
    // sinon shinyOddsDenominator (au moins 1).
    public int getEffectiveShinyOddsDenominator() {
        // The mode comparison ignores case, so "Cobblemon" also reads the library rate; any other
        // string, including an empty one, goes straight to the manual value.
        if ("cobblemon".equalsIgnoreCase(shinyOddsMode)) {
            try {
                float rate = Cobblemon.INSTANCE.getConfig().getShinyRate();
                // The library rate is rounded to an int, so 4096.6 becomes 4097; a result of 0 or
                // below falls through to the manual value.
                int d = Math.round(rate);
                if (d > 0) {
                    return d;
                }
            } catch (Throwable ignored) {
                // Si l'API n'est pas disponible, tombe sur la valeur manuelle ci-dessous.
            }
        }
        // The result is clamped to at least 1, so a denominator of 0 or -5 yields 1.
        return Math.max(1, shinyOddsDenominator);
    }

    /**
     * With the default tiers, count 30 meets minCombo 10 and 25, giving 2 extra rolls; any count
     * below 10 gives 0.
     */
    public int getShinyRollsFor(int count) {
        int best = 0;

        for (ShinyTier t : shinyRollTiers) {
            if (count >= t.minCombo && t.extraRolls > best) {
                best = t.extraRolls;
            }
        }

        return best;
    }

    public class_3414 getSoundEvent() {
        // When parsing returns null or the lookup in class_7923.field_41172 returns null,
        // class_3417.field_14725 is used instead, so a bad soundId never makes this method return
        // null.
        class_2960 id = class_2960.method_12829(soundId);
        if (id != null) {
            class_3414 ev = class_7923.field_41172.method_10223(id);
            if (ev != null) {
                return ev;
            }
        }
        return class_3417.field_14725.comp_349();
    }

    /**
     * The category is matched against each category's own name ("master", "hostile", "player"...),
     * ignoring case, since the enum constants carry intermediary names at run time. An unknown or
     * null value falls back to the player category instead of throwing.
     */
    public class_3419 getSoundCategoryEnum() {
        // The first category whose method_14840() matches wins; equalsIgnoreCase(null) is false,
        // which is how a null setting reaches the fallback below.
        for (class_3419 category : class_3419.values()) {
            if (category.method_14840().equalsIgnoreCase(soundCategory)) {
                return category;
            }
        }
        return class_3419.field_15248;
    }

    /**
     * continuingIxbeNix picks captureLineContinue over captureLineStart. If the combo part is
     * empty, only the shiny part is returned, and if the shiny part is empty, only the combo part
     * is returned. When both are present they are joined with the separator, so a multiplier of
     * 2.0 with the defaults reads "§aCapture ×2 ..." followed by the separator and the shiny line.
     */
    public String formatCaptureMessage(
            boolean continuingIxbeNix, String catchSpecies, int catchCount, float multiplier,
            String caughtSpecies, int shinyCount, int shinyTierRolls, long effectiveOddsDenominator, String snackBonusSuffix) {

        String comboTpl = continuingIxbeNix ? captureLineContinue : captureLineStart;
        // A null template or species becomes empty text; String.replace matches literally, so
        // placeholders are plain text, not regex.
        String comboLine = comboTpl == null ? "" : comboTpl
                .replace("%catchSpecies%", catchSpecies == null ? "" : catchSpecies)
                .replace("%catchCount%", String.valueOf(catchCount))
                .replace("%multiplier%", formatMultiplier(multiplier));

        String shinySnippet = formatShinyLine(caughtSpecies, shinyCount, shinyTierRolls, effectiveOddsDenominator, snackBonusSuffix);

        // If both parts are empty, this returns the empty shiny snippet, giving "".
        if (comboLine.isEmpty()) {
            return shinySnippet;
        }

        if (shinySnippet.isEmpty()) {
            return comboLine;
        }

        // A null separator falls back to " | " rather than joining the parts directly.
        String sep = captureMessageSeparator == null ? " | " : captureMessageSeparator;
        return comboLine + sep + shinySnippet;
    }

    /**
     * A null template yields "", which makes formatCaptureMessage drop the shiny part;
     * placeholders missing from the template are simply never inserted.
     */
    public String formatShinyLine(
            String species, int shinyCount, int shinyTierRolls, long effectiveOddsDenominator, String snackBonusSuffix) {

        if (shinyLine == null) {
            return "";
        }

        // The denominator is printed via String.valueOf exactly as passed in, with no rounding or
        // clamping here.
        return shinyLine
                .replace("%species%", species == null ? "" : species)
                .replace("%shinyCount%", String.valueOf(shinyCount))
                .replace("%shinyRolls%", String.valueOf(shinyTierRolls))
                .replace("%oneIn%", String.valueOf(effectiveOddsDenominator))
                .replace("%snackBonus%", snackBonusSuffix == null ? "" : snackBonusSuffix);
    }

    /**
     * A null template yields an empty string instead of a message.
     */
    public String formatShinyResetMessage(String triggerSpecies, int triggerCount, int totalChainsCleared) {
        if (messageShinyResetOnSpawn == null) {
            return "";
        }
        return messageShinyResetOnSpawn
                .replace("%species%", triggerSpecies == null ? "" : triggerSpecies)
                .replace("%count%", String.valueOf(triggerCount))
                .replace("%totalChains%", String.valueOf(totalChainsCleared));
    }

    /**
     * This method relies on snackBonusSuffix being non-null, which load() ensures through
     * fillMissing or createDefault.
     */
    public String formatSnackBonusSuffix(int snackRolls, long effectiveOddsDenominator) {
        // With the default suffix, rolls 2 and denominator 1500 give " §6[Snack +2 ≈ §b1/1500§6]",
        // ready for %snackBonus% in formatShinyLine.
        return snackBonusSuffix
                .replace("%rolls%", String.valueOf(snackRolls))
                .replace("%oneIn%", String.valueOf(effectiveOddsDenominator));
    }

    /**
     * Whole values drop the decimal: 2.0 gives "2", 2.5 gives "2.5", and 1.75 gives "1.8" through
     * %.1f rounding. Locale.ROOT keeps a dot as the decimal separator whatever the server locale
     * is.
     */
    private static String formatMultiplier(float multiplier) {
        if (multiplier == Math.floor(multiplier)) {
            return String.valueOf((int) multiplier);
        }
        return String.format(Locale.ROOT, "%.1f", multiplier);
    }
}
