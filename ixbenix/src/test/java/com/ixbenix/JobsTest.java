/*
 * Each test starts a fresh server in a temporary folder and joins a player. It then checks the mod
 * through the exact text printed for console lines and server ticks, or through the saved data
 * file. Worked odds rest on the base denominator of 8192 that the battle test prints. The capture
 * test shows the default message threshold: no capture prints before the thirtieth.
 */
package com.ixbenix;

import static com.ixbenix.Harness.ASH;
import static com.ixbenix.Harness.times;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of shared/JOBS.md, each typed at the stand-in server's console. */
class JobsTest {
    @TempDir
    Path dir;
    Harness h;

    @BeforeEach
    void start() {
        h = new Harness(dir);
        // The mod is initialised once per JVM: reload puts this folder's default config in force.
        h.run("ixbenix reload", "join Ash");
    }

    @Test
    void captureCombo() {
        String first = h.run("capture Ash Pidgey");
        assertTrue(first.contains("[sound] minecraft:block.note_block.chime player 1.0 0.5"), first);
        // Captures two to twenty-nine continue the combo, so they use the continue pitch and stay
        // below the message threshold.
        String rest = h.run(times(28, "capture Ash Pidgey"));
        assertTrue(rest.contains("player 1.0 2.0") && !rest.contains("(action bar)"), rest);
        // The thirtieth capture is the first to print. 1/2731 is three rolls at 1/8192: 1 -
        // (8191/8192)^3 ≈ 1/2730.7, which rounds to 2731.
        assertTrue(h.run("capture Ash Pidgey")
                .contains("[Ash] (action bar) Capture ×3 (Pidgey 30) | Shiny Pidgey : 30 (≈1/2731)\n"));
        // A new species restarts the combo at 1, so the start pitch returns and the combo view
        // shows that species at ×1.0.
        assertTrue(h.run("capture Ash Rattata").contains("player 1.0 0.5"));
        assertEquals("Ash → 1 × Rattata (capture ×1.0)\n", h.run("ixbenix combo Ash"));
    }

    @Test
    void snackBonus() {
        h.run(times(29, "capture Ash Pidgey"));
        h.run("snack 20 64 0 2");
        // This snack is too far from the capture to be found, so no bonus shows even with the
        // aspect.
        assertFalse(h.run("capture Ash Pidgey poke_snack_crumbed").contains("Snack"));
        h.run("snack 3 64 0 2");
        // With 2 combo rolls and snack value 2, pSnack = 3/8193, so p ≈ 3/8192 + 3/8193 ≈
        // 1/1365.5, shown as 1366. The chain reads 31 because the two aspect captures follow 29
        // plain ones.
        assertTrue(h.run("capture Ash Pidgey poke_snack_crumbed")
                .contains("Shiny Pidgey : 31 (≈1/2731) [Snack +2 ≈ 1/1366]\n"));
        // Without the aspect, the nearby snack is ignored.
        assertFalse(h.run("capture Ash Pidgey").contains("Snack"));
    }

    @Test
    void wildKoChain() {
        String out = h.run("battle Ash Pidgey Pidgey");
        // Two fainted Pokémon of one species advance the chain twice, with one line each. Chains
        // this short add no rolls, so the odds stay 1/8192.
        assertTrue(out.contains("[Ash] (action bar) Shiny Pidgey : 1 (≈1/8192)\n"
                + "[Ash] (action bar) Shiny Pidgey : 2 (≈1/8192)\n"), out);
        assertTrue(h.run("ixbenix shiny Ash pidgey").contains("Shiny Pidgey : 2 "));
    }

    @Test
    void shinyOddsBoost() {
        assertTrue(h.run("spawn Ash Pidgey").contains("shiny rate 1/8192.0 -> 1/8192.0"));
        h.run("ixbenix shiny set Ash pidgey 10");
        // A chain of 10 gives one extra roll: 1 - (8191/8192)^2 gives 1/4096.25. Only the chained
        // species is boosted.
        assertTrue(h.run("spawn Ash Pidgey").contains("shiny rate 1/8192.0 -> 1/4096.25"));
        assertTrue(h.run("spawn Ash Rattata").contains("shiny rate 1/8192.0 -> 1/8192.0"));
        h.ticks(20);
    }

    @Test
    void shinySpawnResetsChainsOnceConfirmed() {
        h.run("ixbenix shiny set Ash pidgey 12", "ixbenix shiny set Ash rattata 3", "spawn Ash Pidgey shiny");
        // The reset waits out the 20-tick confirmation delay, so nothing is announced during the
        // first 19 ticks.
        assertFalse(h.ticks(19).contains("✦"));
        assertEquals("[Ash] ✦ Un Pidgey shiny est apparu (chaîne 12) ! Toutes vos chaînes shiny (2) ont été "
                + "réinitialisées.\n", h.ticks(1));
        assertTrue(h.run("ixbenix shiny Ash").contains("n'a aucune chaîne shiny active"));

        h.run("ixbenix shiny set Ash pidgey 12");
        Matcher id = Pattern.compile(" id (\\d+)").matcher(h.run("spawn Ash Pidgey shiny"));
        assertTrue(id.find());
        // Removing the entity before the delay ends leaves the check unconfirmed, so nothing
        // prints and the chain stays at 12.
        h.run("remove " + id.group(1));
        assertEquals("", h.ticks(20));
        assertTrue(h.run("ixbenix shiny Ash pidgey").contains(": 12 "));
    }

    @Test
    void catchRateBonus() {
        h.run(times(3, "capture Ash Pidgey"));
        // The fourth capture still shows 255.0, and the fifth shows 255.0 × 1.5 = 382.5. Another
        // species falls back to its unmultiplied rate.
        assertTrue(h.run("capture Ash Pidgey").contains("[capture] Pidgey catch rate 255.0"));
        assertTrue(h.run("capture Ash Pidgey").contains("[capture] Pidgey catch rate 382.5"));
        assertTrue(h.run("capture Ash Eevee").contains("[capture] Eevee catch rate 45.0"));
    }

    @Test
    void combosSurviveRestart() {
        // stop must write the state, so a new server in the same folder reads the combo back.
        h.run("capture Ash Pidgey", "capture Ash Pidgey", "stop");
        Harness restarted = new Harness(dir);
        assertTrue(restarted.run("join Ash", "ixbenix combo Ash").contains("Ash → 2 × Pidgey"));
    }

    @Test
    void configEditsApplyOnReload() throws Exception {
        Files.writeString(h.config(),
                "{\"shinyOddsMode\": \"manual\", \"shinyOddsDenominator\": 100, \"captureMessageMinCount\": 1}");
        h.run("ixbenix reload");
        assertTrue(h.run("capture Ash Pidgey")
                .contains("(action bar) Combo capture démarré (Pidgey) | Shiny Pidgey : 1 (≈1/100)\n"));

        // An unreadable file still reports a reload, but the edited threshold no longer applies,
        // and the file is left exactly as written.
        Files.writeString(h.config(), "{broken");
        assertTrue(h.run("ixbenix reload").contains("Config IxbeNix rechargée."));
        assertFalse(h.run("capture Ash Pidgey").contains("(action bar)"));
        assertEquals("{broken", Files.readString(h.config()));
    }

    @Test
    void comboView() {
        assertEquals("[Ash] Ash n'a pas de combo capture actif.\n", h.run("as Ash ixbenix combo"));
        h.run("capture Ash Pidgey");
        assertEquals("[Ash] Ash → 1 × Pidgey (capture ×1.0)\n", h.run("as Ash ixbenix combo"));
    }

    @Test
    void comboSetAndReset() throws Exception {
        // A species typed in lower case is stored capitalised in the saved entry.
        assertEquals("Combo capture de Ash défini : 7 × Pidgey\n", h.run("ixbenix combo set Ash pidgey 7"));
        assertEquals("Pidgey", h.saved(ASH).getString("catchSpecies"));
        assertEquals(7, h.saved(ASH).getInt("catchCount"));
        assertEquals("[error] Espèce inconnue : foo\n", h.run("ixbenix combo set Ash foo 3"));
        assertEquals("Combo capture de Ash réinitialisé.\n", h.run("ixbenix combo reset Ash"));
        assertEquals(0, h.saved(ASH).getInt("catchCount"));
        assertEquals("Ash n'avait pas de combo capture.\n", h.run("ixbenix combo reset Ash"));
    }

    @Test
    void shinyViewSortsAndCapsAtTen() {
        String[] names = {"bulbasaur", "charmander", "squirtle", "caterpie", "weedle", "pidgey", "rattata",
                "pikachu", "abra", "gastly", "magikarp", "eevee"};
        // Chains get values 1 to 12 in array order, so the descending view puts the last name
        // first.
        for (int i = 0; i < names.length; i++) h.run("ixbenix shiny set Ash " + names[i] + " " + (i + 1));
        String[] lines = h.run("ixbenix shiny Ash").split("\n");
        // The view has a header, ten entries and one line for the two chains left out.
        assertEquals(12, lines.length);
        assertEquals("Top 10 chaînes shiny de Ash (sur 12) :", lines[0]);
        assertEquals("1. Eevee : 12 (+1 lancers ≈ 1/4096)", lines[1]);
        assertEquals("10. Squirtle : 3", lines[10]);
        assertEquals("  + 2 autres chaînes.", lines[11]);
        assertEquals("Ash → Shiny Eevee : 12 (+1 lancers, ≈ 1/4096)\n", h.run("ixbenix shiny Ash eevee"));
    }

    @Test
    void shinySetAndReset() throws Exception {
        assertEquals("Chaîne shiny de Ash définie : 15 × Pidgey\n", h.run("ixbenix shiny set Ash pidgey 15"));
        assertEquals(15, h.saved(ASH).getCompound("shinyChains").getInt("Pidgey"));
        h.run("ixbenix shiny set Ash eevee 3", "ixbenix shiny set Ash rattata 2");
        assertEquals("Chaîne shiny Pidgey de Ash réinitialisée.\n", h.run("ixbenix shiny reset Ash pidgey"));
        // Setting a chain to 0 erases it rather than storing a zero.
        assertEquals("Chaîne shiny Eevee de Ash effacée.\n", h.run("ixbenix shiny set Ash eevee 0"));
        assertEquals(Set.of("Rattata"), h.saved(ASH).getCompound("shinyChains").keySet());
        assertEquals("Chaînes shiny de Ash réinitialisées (1 espèces).\n", h.run("ixbenix shiny reset Ash"));
        assertTrue(h.saved(ASH).keySet().isEmpty());
    }

    @Test
    void topBoards() {
        h.run("join Misty", "ixbenix shiny set Ash pidgey 20", "ixbenix shiny set Ash eevee 2",
                "ixbenix shiny set Misty pidgey 5", "leave Misty");
        // The second player left before the board was shown, so offline players' chains still
        // rank.
        assertTrue(h.run("as Ash ixbenix top").endsWith("[Ash] 1. Ash → 20 × Pidgey\n[Ash] 2. Misty → 5 × Pidgey\n"));
        assertEquals("Top 1 chaînes shiny Eevee :\n1. Ash → 2\n", h.run("ixbenix top eevee"));
    }

    @Test
    void resetAll() throws Exception {
        h.run("join Misty", "capture Ash Pidgey", "capture Misty Eevee");
        assertEquals("Toutes les données combo réinitialisées pour 2 joueur(s).\n", h.run("ixbenix resetall"));
        assertTrue(h.run("ixbenix combo Misty").contains("n'a pas de combo capture actif"));
        assertTrue(h.saved(ASH).keySet().isEmpty());
    }

    @Test
    void completions() {
        assertEquals("[tab] pidgey pikachu\n", h.run("ixbenix combo set Ash pi\t"));
        assertEquals("[tab] eevee\n", h.run("/ixbenix top e\t"));
        h.run("ixbenix shiny set Ash pidgey 3", "ixbenix shiny set Ash eevee 4");
        // substring(6) drops the "[tab] " prefix. Suggestions come from the player's own chains,
        // in any order.
        assertEquals(Set.of("Pidgey", "Eevee"), Set.of(h.run("ixbenix shiny Ash \t").trim().substring(6).split(" ")));
        assertEquals("[tab] Pidgey\n", h.run("ixbenix shiny reset Ash P\t"));
    }
}
