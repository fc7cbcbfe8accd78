package com.ixbenix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * État persistant des combos, stocké à la racine du monde.
 *
 * <p><b>Format v2 :</b> un joueur peut avoir
 * <ul>
 *   <li>un combo de capture actif (espèce + count).</li>
 *   <li>une chaîne shiny indépendante par espèce, dans la map {@code shinyChains}.</li>
 * </ul>
 *
 * <p><b>Migration :</b> les fichiers v1 ({@code sessions[uuid]} = espèce + count) et les fichiers
 * de l'ancien emplacement ({@code data/}) sont migrés au load puis réécrits au format v2.
 *
 * <p>Persiste via {@link #markDirty()}.
 */
public class ComboPersistentState {

    private static final String FILE_NAME = "ixbenix.dat";
    private static final int CURRENT_FORMAT_VERSION = 2;
    /**
     * Keyed by player UUID; callers read and change this map directly.
     */
    public final Map<UUID, PlayerComboData> players = new HashMap<>();

    /**
     * A single instance bound to one server; everything static here describes that binding.
     */
    private static ComboPersistentState INSTANCE;
    private static MinecraftServer server;
    private static boolean lifecycleHooked = false;

    public static ComboPersistentState get(MinecraftServer srv) {
        // The check is by identity, so a different server object, as after a restart in the same
        // process, reloads from disk.
        if (INSTANCE == null || server != srv) {
            server = srv;
            INSTANCE = new ComboPersistentState();
            INSTANCE.load();
            hookLifecycle();
        }
        return INSTANCE;
    }

    /** Sauvegarde l'état à l'arrêt du serveur (en plus de save() après chaque mutation). */
    private static void hookLifecycle() {
        // Registered only once per process. Otherwise each reload would add another stop handler.
        if (lifecycleHooked) return;
        lifecycleHooked = true;
        ServerLifecycleEvents.SERVER_STOPPING.register(srv -> {
            // Clearing both fields makes the next get() reload from disk instead of reusing stale
            // data.
            if (INSTANCE != null && server == srv) {
                INSTANCE.save();
                INSTANCE = null;
                server   = null;
            }
        });
    }

    public PlayerComboData getOrCreate(UUID playerId) {
        return players.computeIfAbsent(playerId, k -> new PlayerComboData());
    }

    public void markDirty() {
        // There is no deferred save: every call rewrites the whole file synchronously.
        save();
    }

    private static Path getFilePath() {
        // This dereferences server, so it must only run while a server is bound.
        return server.method_27050(class_5218.field_24188).resolve(FILE_NAME);
    }

    /** Ancien emplacement (monde/data/) à migrer automatiquement s'il existe. */
    private static Path getLegacyFilePath() {
        return server.method_27050(class_5218.field_24188).resolve("data").resolve(FILE_NAME);
    }

    private void load() {
        Path file = getFilePath();
        boolean fromLegacyLocation = false;
        // The legacy file is read only when the current file is missing; if both exist, the
        // current one wins.
        if (!Files.exists(file)) {
            // Migration depuis l'ancien emplacement (monde/data/).
            Path legacy = getLegacyFilePath();
            if (!Files.exists(legacy)) return;
            file = legacy;
            fromLegacyLocation = true;
            System.out.println("[IxbeNix] Migration des données depuis l'ancien emplacement PersistentState : " + legacy);
        }
        try {
            class_2487 root = class_2507.method_30613(file, class_2505.method_53898());

            // Si on lit depuis le legacy data/, la structure est encapsulée dans "data".
            class_2487 nbt = fromLegacyLocation ? root.method_10562("data") : root;

            // Détection version + migration. "version" absent => soit v1, soit fichier vide.
            boolean isV1 = !nbt.method_10545("version") && nbt.method_10545("sessions");
            int version = nbt.method_10545("version") ? nbt.method_10550("version")
                    : (isV1 ? 1 : CURRENT_FORMAT_VERSION);

            boolean migrated = false;
            if (isV1) {
                loadV1(nbt);
                migrated = true;
                System.out.println("[IxbeNix] Migration v1 → v2 du format de données combo : "
                        + players.size() + " joueur(s) migré(s) (chaînes shiny initialisées depuis le combo capture).");
            } else if (version == CURRENT_FORMAT_VERSION) {
                loadV2(nbt);
            } else {
                System.err.println("[IxbeNix] Version de format inconnue : " + version
                        + ". Données ignorées, copie conservée : " + backup(file));
                // players stays empty; the copy keeps the data once the next save rewrites the file.
                return;
            }

            // Réécrire au format v2 si on a migré depuis v1 OU depuis l'ancien emplacement.
            if (migrated || fromLegacyLocation) {
                // The new file is written before the legacy one is deleted.
                save();
                if (fromLegacyLocation) {
                    // Supprime l'ancien fichier.
                    try { Files.deleteIfExists(file); } catch (IOException ignored) {}
                }
            }
        } catch (IOException e) {
            // After a read failure the state stays empty; the copy keeps the data once the next save
            // rewrites the file.
            System.err.println("[IxbeNix] Échec du chargement des données combo : " + e
                    + ". Copie conservée : " + backup(file));
        }
    }

    /**
     * Copie à côté de lui (nom horodaté) le fichier que load() n'a pas pu reprendre, avant qu'une
     * sauvegarde ne l'écrase.
     */
    private static Path backup(Path file) {
        Path copy = file.resolveSibling(FILE_NAME + "." + System.currentTimeMillis() + ".bak");
        try {
            Files.copy(file, copy);
        } catch (IOException e) {
            System.err.println("[IxbeNix] Échec de la copie de sauvegarde : " + e);
        }
        return copy;
    }

    /** Migration v1 → v2 : l'ancien format stockait {@code sessions[uuid]} = {species, count} scalaires. */
    private void loadV1(class_2487 nbt) {
        class_2487 s = nbt.method_10562("sessions");
        for (String key : s.method_10541()) {
            class_2487 entry = s.method_10562(key);
            String species = entry.method_10558("species");
            int count = entry.method_10550("count");
            try {
                UUID uuid = UUID.fromString(key);
                PlayerComboData data = new PlayerComboData();
                // An empty species or a count of 0 or less still adds the player, with blank data
                // that save() later skips.
                if (species != null && !species.isEmpty() && count > 0) {
                    data.catchSpecies = species;
                    data.catchCount   = count;
                    // La chaîne shiny est initialisée avec le count du combo.
                    data.shinyChains.put(species, count);
                }
                players.put(uuid, data);
            } catch (IllegalArgumentException ignored) {/* UUID invalide : skip */}
        }
    }

    private void loadV2(class_2487 nbt) {
        class_2487 p = nbt.method_10562("players");
        for (String key : p.method_10541()) {
            class_2487 entry = p.method_10562(key);
            try {
                UUID uuid = UUID.fromString(key);
                PlayerComboData data = new PlayerComboData();
                // Missing keys come back as "" and 0, which means "no active combo".
                data.catchSpecies = entry.method_10558("catchSpecies");
                data.catchCount   = entry.method_10550("catchCount");
                class_2487 shinies = entry.method_10562("shinyChains");
                for (String species : shinies.method_10541()) {
                    int count = shinies.method_10550(species);
                    // Entries of 0 or less are dropped, so the map never holds a non-positive
                    // count.
                    if (count > 0) data.shinyChains.put(species, count);
                }
                players.put(uuid, data);
            } catch (IllegalArgumentException ignored) {/* UUID invalide : skip */}
        }
    }

    private void save() {
        // With no server bound, nothing is written.
        if (server == null) return;
        Path file = getFilePath();
        try {
            class_2487 nbt = new class_2487();
            nbt.method_10569("version", CURRENT_FORMAT_VERSION);
            class_2487 playersTag = new class_2487();
            for (Map.Entry<UUID, PlayerComboData> e : players.entrySet()) {
                PlayerComboData data = e.getValue();
                // Blank players are not written, so they vanish from the file on the next load.
                if (data.isEmpty()) continue; // skip joueurs sans aucune chaîne (combo + shiny)
                class_2487 entry = new class_2487();
                // A null species is stored as "" so the key is always present.
                entry.method_10582("catchSpecies", data.catchSpecies == null ? "" : data.catchSpecies);
                entry.method_10569("catchCount", data.catchCount);
                class_2487 shinies = new class_2487();
                for (Map.Entry<String, Integer> sc : data.shinyChains.entrySet()) {
                    if (sc.getValue() != null && sc.getValue() > 0) {
                        shinies.method_10569(sc.getKey(), sc.getValue());
                    }
                }
                entry.method_10566("shinyChains", shinies);
                playersTag.method_10566(e.getKey().toString(), entry);
            }
            nbt.method_10566("players", playersTag);
            // The parent folder may not exist on the first save.
            Files.createDirectories(file.getParent());
            class_2507.method_30614(nbt, file);
        } catch (IOException e) {
            System.err.println("[IxbeNix] Échec de la sauvegarde des données combo : " + e);
        }
    }
}
