/*
 * Starts a server rooted in its own folder and captures everything it prints into a byte buffer.
 * Tests drive it by typing console lines with run or by advancing it with ticks, then read back
 * the config path or the player's saved entry. run and ticks each reset the buffer first, so each
 * returns only its own output.
 */
package com.ixbenix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.UUID;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.server.MinecraftServer;

/** The stand-in server with the mod loaded from fabric.mod.json, in a game folder of its own. */
class Harness {
    /**
     * Name-based UUID built from a fixed prefix and the player name, used as the key into the
     * saved players compound.
     */
    static final String ASH = UUID.nameUUIDFromBytes("OfflinePlayer:Ash".getBytes(StandardCharsets.UTF_8)).toString();

    final Path dir;
    final MinecraftServer server;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    Harness(Path dir) {
        this.dir = dir;
        server = new MinecraftServer(dir, new PrintStream(printed, true, StandardCharsets.UTF_8));
        server.start();
    }

    /** Runs console lines as typed; returns what they printed. */
    String run(String... lines) {
        printed.reset();
        for (String line : lines) server.runLine(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    String ticks(int count) {
        printed.reset();
        for (int i = 0; i < count; i++) server.tick();
        return printed.toString(StandardCharsets.UTF_8);
    }

    static String[] times(int count, String line) {
        // Builds count identical lines for one run call, so a whole batch's output comes back as
        // one string.
        return Collections.nCopies(count, line).toArray(String[]::new);
    }

    Path config() {
        return dir.resolve("config/ixbenix/config.json");
    }

    /** The player's entry in world/ixbenix.dat. */
    CompoundBinaryTag saved(String uuid) throws IOException {
        return BinaryTagIO.reader().read(dir.resolve("world/ixbenix.dat"), BinaryTagIO.Compression.GZIP)
                .getCompound("players").getCompound(uuid);
    }
}
