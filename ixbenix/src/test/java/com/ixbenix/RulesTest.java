/*
 * Drives the mod through a Harness on a fresh folder per start, feeding it text lines and checking
 * the printed text, the config file and the saved NBT. The odds test calls ComboManager directly,
 * and the shiny test emits on the stub event bus itself. The migration test writes its NBT files
 * before each start so that they are there when the harness loads.
 */
package com.ixbenix;

import static com.ixbenix.Harness.ASH;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: odds, config fallbacks, migrations, delayed resets and permissions. */
class RulesTest {
    @TempDir
    Path dir;

    /**
     * Each harness gets its own subfolder, so tests and the migration stages share no files, and
     * every later command finds Ash online.
     */
    private Harness start(String folder) {
        Harness h = new Harness(dir.resolve(folder));
        h.run("ixbenix reload", "join Ash");
        return h;
    }

    /**
     * Files are gzip-compressed, as the reads back in this class expect.
     */
    private static void writeNbt(Path file, CompoundBinaryTag root) throws Exception {
        Files.createDirectories(file.getParent());
        BinaryTagIO.writer().write(root, file, BinaryTagIO.Compression.GZIP);
    }

    @Test
    void oneInFiguresAndTheirBounds() {
        // With a first figure of 0 the second comes back unchanged, and (2, 4096) gives 1366,
        // which is 4096 / 3 rounded up. A second figure of 0 floors at 1, and a first figure of −1
        // gives Long.MAX_VALUE. With a snack, (2, 2, 8192) gives 1366, which is 8192 / 6 rounded
        // up; a snack of 9000 bottoms out at 1 and one of −5 leaves 8192.
        assertEquals(8192, ComboManager.computeOneIn(0, 8192));
        assertEquals(1366, ComboManager.computeOneIn(2, 4096));
        assertEquals(1, ComboManager.computeOneIn(0, 0));
        assertEquals(Long.MAX_VALUE, ComboManager.computeOneIn(-1, 8192));
        assertEquals(1366, ComboManager.computeOneInWithSnack(2, 2, 8192));
        assertEquals(1, ComboManager.computeOneInWithSnack(0, 9000, 8192));
        assertEquals(8192, ComboManager.computeOneInWithSnack(0, -5, 8192));
    }

    @Test
    void shinyOddsFunctionKeepsRatesItCannotImprove() {
        Harness h = start("world");
        h.run("ixbenix shiny set Ash pidgey 10");
        class_3222 ash = h.server.method_3760().byName("Ash");
        Pokemon pidgey = new Pokemon(PokemonSpecies.getByName("pidgey"), Set.of());
        float[] rates = {8192f, 0f, 1f, 0.5f};
        float[] withoutPlayer = new float[rates.length], withPlayer = new float[rates.length];
        for (int i = 0; i < rates.length; i++) {
            // Each rate gets a fresh event, and emitting it lets each subscribed handler add its
            // function; calculate then chains those functions over the base rate.
            ShinyChanceCalculationEvent event = new ShinyChanceCalculationEvent(rates[i], pidgey);
            CobblemonEvents.SHINY_CHANCE_CALCULATION.emit(event);
            withoutPlayer[i] = event.calculate(null);
            withPlayer[i] = event.calculate(ash);
        }
        // Without a player every rate comes back unchanged. With Ash's chain of 10 only the 8192
        // rate moves, to 4096.25.
        assertArrayEquals(rates, withoutPlayer);
        assertArrayEquals(new float[] {4096.25f, 0f, 1f, 0.5f}, withPlayer);
    }

    @Test
    void configFallsBackPerKey() throws Exception {
        Harness h = start("world");
        Files.writeString(h.config(), "{\"shinyOddsMode\": \"Cobblemon\", \"shinyOddsDenominator\": 100,"
                + " \"captureMessageMinCount\": 1, \"soundVolume\": 0, \"soundId\": \"minecraft:no.such.sound\","
                + " \"soundCategory\": \"nope\"}");
        h.run("ixbenix reload");
        String out = h.run("capture Ash Pidgey");
        // Bad keys fall back one by one: sound, category and volume return to chime, player and
        // 1.0, while the count of 1 holds, as the message after one capture shows. The figure
        // ≈1/8192 is the stub Cobblemon config's rate, not the 100 denominator.
        assertTrue(out.contains("[sound] minecraft:block.note_block.chime player 1.0 0.5"), out);
        assertTrue(out.contains("Shiny Pidgey : 1 (≈1/8192)"), out);
        // A file with one key leaves every other key at its default, and HOSTILE is read
        // regardless of case.
        Files.writeString(h.config(), "{\"soundCategory\": \"HOSTILE\"}");
        h.run("ixbenix reload");
        assertTrue(h.run("capture Ash Pidgey").contains("chime hostile 1.0 2.0"));
    }

    @Test
    void oldFilesAreMigratedAndUnknownVersionsIgnored() throws Exception {
        // A first-format file has no version key and keeps combos under sessions, keyed by Ash's
        // id.
        Path v1 = dir.resolve("v1/world/ixbenix.dat");
        writeNbt(v1, CompoundBinaryTag.builder().put("sessions", CompoundBinaryTag.builder()
                .put(ASH, CompoundBinaryTag.builder().putString("species", "Pidgey").putInt("count", 5).build())
                .build()).build());
        Harness h = start("v1");
        assertTrue(h.run("ixbenix combo Ash").contains("Ash → 5 × Pidgey"));
        assertTrue(h.run("ixbenix shiny Ash pidgey").contains(": 5 "));
        // Loading rewrites the file in place as version 2.
        assertEquals(2, BinaryTagIO.reader().read(v1, BinaryTagIO.Compression.GZIP).getInt("version"));

        CompoundBinaryTag v2 = CompoundBinaryTag.builder().putInt("version", 2).put("players", CompoundBinaryTag.builder()
                .put(ASH, CompoundBinaryTag.builder().putString("catchSpecies", "Eevee").putInt("catchCount", 3).build())
                .build()).build();
        // The older location under data, with the record wrapped in a data compound, is read,
        // saved again and then deleted.
        Path legacy = dir.resolve("legacy/world/data/ixbenix.dat");
        writeNbt(legacy, CompoundBinaryTag.builder().put("data", v2).build());
        h = start("legacy");
        assertTrue(h.run("ixbenix combo Ash").contains("Ash → 3 × Eevee"));
        assertEquals(3, h.saved(ASH).getInt("catchCount"));
        assertFalse(Files.exists(legacy));

        Path future = dir.resolve("future/world/ixbenix.dat");
        // Adventure NBT tags are immutable, so putInt yields a new tag at version 3 and leaves v2
        // as it was.
        writeNbt(future, v2.putInt("version", 3));
        // Keeping the bytes shows that a file of an unknown version is neither loaded nor
        // rewritten.
        byte[] before = Files.readAllBytes(future);
        h = start("future");
        assertTrue(h.run("ixbenix combo Ash").contains("n'a pas de combo capture actif"));
        assertArrayEquals(before, Files.readAllBytes(future));
    }

    @Test
    void shinySpawnOfPlayerWhoLeftClearsChainsSilently() throws Exception {
        Harness h = start("world");
        // The shiny spawn sets off a delayed chain reset, and Ash leaves before that reset runs.
        h.run("ixbenix shiny set Ash pidgey 12", "spawn Ash Pidgey shiny", "leave Ash");
        // Within 20 ticks the reset prints nothing for the absent player, yet it still empties the
        // saved shinyChains.
        assertEquals("", h.ticks(20));
        assertTrue(h.saved(ASH).getCompound("shinyChains").keySet().isEmpty());
    }

    @Test
    void playersReachOnlyTheirOwnViewsAndTop() {
        Harness h = start("world");
        h.run("join Misty");
        // Without rights, Ash can use only their own shiny view and the top list.
        assertEquals("[Ash] Ash n'a aucune chaîne shiny active.\n", h.run("as Ash ixbenix shiny"));
        assertTrue(h.run("as Ash ixbenix top").contains("Aucune chaîne shiny active sur le serveur."));
        // Other subcommands are hidden from Ash, so the stub dispatcher reports them as unknown
        // rather than forbidden.
        for (String line : new String[] {"combo Misty", "shiny Misty", "combo set Ash pidgey 3", "combo reset Ash",
                "shiny set Ash pidgey 3", "shiny reset Ash", "resetall", "reload"}) {
            assertEquals("[Ash] [error] Unknown or incomplete command\n", h.run("as Ash ixbenix " + line), line);
        }
        // From the console, the self-view needs a player.
        assertEquals("[error] A player is required to run this command here\n", h.run("ixbenix combo"));
    }
}
