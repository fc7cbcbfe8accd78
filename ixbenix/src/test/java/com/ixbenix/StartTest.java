/*
 * Checks a first start in a fresh folder. Building the Harness alone writes the default config,
 * with shinyOddsMode in lower case and captureMessageMinCount at 30. A command with a leading
 * slash is accepted and answers that a newly joined player has no active combo.
 */
package com.ixbenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1, in a JVM of its own: the loader initialises the mod once per process. */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void startWritesDefaultConfigAndAnswersCommands() throws Exception {
        Harness h = new Harness(dir);
        String config = Files.readString(h.config());
        assertTrue(config.contains("\"shinyOddsMode\": \"cobblemon\""), config);
        assertTrue(config.contains("\"captureMessageMinCount\": 30"), config);
        assertEquals("Ash joined the game\nAsh n'a pas de combo capture actif.\n",
                h.run("join Ash", "/ixbenix combo Ash"));
    }
}
