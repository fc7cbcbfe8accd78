/*
 * Builds the /ixbenix Brigadier tree through Fabric's command registration event and handles each
 * branch in a static method that works on the ComboPersistentState taken from the server. Read
 * branches (combo, shiny, top) look up a player's PlayerComboData by UUID and print formatted
 * lines. Write branches (set, reset, resetall) change that data, drop records that become empty
 * and call markDirty so the change is persisted. IxbeNixConfig supplies multipliers and shiny odds
 * and is fetched on each call. Two suggestion providers complete species names: one from the
 * global species list, the other from the target player's existing chains.
 */
package com.ixbenix;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Registers the /ixbenix command tree and its handlers. Each handler's int return becomes the
 * command result, so it carries a count (a combo length, a number of chains or players) or 1/0 for
 * success.
 */
public class IxbeNixCommand {

    /**
     * Completes species arguments from the full species list. Both the typed prefix and each
     * species name are lowercased before startsWith, so typing "Pika" still offers "pikachu".
     * Suggestions are always lowercase, which matches the lowercase getByName lookup the handlers
     * do. An empty prefix suggests every species.
     */
    private static final SuggestionProvider<class_2168> SPECIES_SUGGESTIONS =
        (ctx, builder) -> {
            String remaining = builder.getRemaining().toLowerCase();
            for (Species sp : PokemonSpecies.getSpecies()) {
                String name = sp.getName().toLowerCase();
                if (name.startsWith(remaining)) {
                    builder.suggest(name);
                }
            }
            return builder.buildFuture();
        };

    // Suggestions basees sur les chaines shiny (shinyChains) du joueur cible
    private static final SuggestionProvider<class_2168> PLAYER_SHINY_SPECIES_SUGGESTIONS =
        (ctx, builder) -> {
            // Reads the player argument that has already been parsed in this context. If it cannot
            // be resolved, the CommandSyntaxException is swallowed and an empty suggestion set is
            // returned, so completion does not fail. A player with no record gets no suggestions.
            try {
                class_3222 target = class_2186.method_9315(ctx, "player");
                // State is fetched from the server on each completion request, so suggestions
                // reflect the chains as they are while the user types.
                ComboPersistentState state = ComboPersistentState.get(ctx.getSource().method_9211());
                PlayerComboData data = state.players.get(target.method_5667());
                if (data != null) {
                    String remaining = builder.getRemaining().toLowerCase();
                    for (String species : data.shinyChains.keySet()) {
                        if (species.toLowerCase().startsWith(remaining)) {
                            // Matching ignores case, but keys are suggested with their stored
                            // casing, since later lookups use that exact key text.
                            builder.suggest(species);
                        }
                    }
                }
            } catch (CommandSyntaxException ignored) {}
            return builder.buildFuture();
        };

    public static void register() {
        // Registration goes through the callback rather than straight to a dispatcher, so the tree
        // is added whenever the event fires with a dispatcher.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The root accepts method_9259(0), so any source can view its own combo and shiny
            // chains and the top lists. Each branch that targets another player or changes state
            // repeats a method_9259(2) requirement on its own node. The literals "set" and "reset"
            // sit beside the "player" argument under combo and shiny, and Brigadier prefers a
            // matching literal over an argument.
            dispatcher.register(class_2170.method_9247("ixbenix")
                .requires(s -> s.method_9259(0))

                // /ixbenix combo
                .then(class_2170.method_9247("combo")
                    .executes(IxbeNixCommand::comboSelf)
                    // /ixbenix combo <player>
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .requires(s -> s.method_9259(2))
                        .executes(IxbeNixCommand::comboOther)
                    )

                    // /ixbenix combo set <player> <species> <count>
                    .then(class_2170.method_9247("set")
                        .requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("species", StringArgumentType.word())
                                .suggests(SPECIES_SUGGESTIONS)
                                .then(class_2170.method_9244("count", IntegerArgumentType.integer(0))
                                    .executes(IxbeNixCommand::comboSet)
                                )
                            )
                        )
                    )

                    // /ixbenix combo reset <player>
                    .then(class_2170.method_9247("reset")
                        .requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(IxbeNixCommand::comboReset)
                        )
                    )
                )

                // /ixbenix shiny
                .then(class_2170.method_9247("shiny")
                    .executes(IxbeNixCommand::shinySelf)
                    // /ixbenix shiny <player> [species]
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .requires(s -> s.method_9259(2))
                        .executes(IxbeNixCommand::shinyOther)
                        // /ixbenix shiny <player> <species>
                        .then(class_2170.method_9244("species", StringArgumentType.word())
                            .suggests(PLAYER_SHINY_SPECIES_SUGGESTIONS)
                            .executes(IxbeNixCommand::shinyOtherSpecies)
                        )
                    )

                    // /ixbenix shiny set <player> <species> <count>
                    .then(class_2170.method_9247("set")
                        .requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("species", StringArgumentType.word())
                                .suggests(SPECIES_SUGGESTIONS)
                                .then(class_2170.method_9244("count", IntegerArgumentType.integer(0))
                                    .executes(IxbeNixCommand::shinySet)
                                )
                            )
                        )
                    )

                    // /ixbenix shiny reset <player> [species]
                    .then(class_2170.method_9247("reset")
                        .requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(IxbeNixCommand::shinyResetAll)
                            .then(class_2170.method_9244("species", StringArgumentType.word())
                                .suggests(PLAYER_SHINY_SPECIES_SUGGESTIONS)
                                .executes(IxbeNixCommand::shinyResetSingle)
                            )
                        )
                    )
                )

                // /ixbenix top
                .then(class_2170.method_9247("top")
                    .executes(IxbeNixCommand::topGlobal)
                    // /ixbenix top <species>
                    .then(class_2170.method_9244("species", StringArgumentType.word())
                        .suggests(SPECIES_SUGGESTIONS)
                        .executes(IxbeNixCommand::topSpecies)
                    )
                )

                // /ixbenix resetall
                .then(class_2170.method_9247("resetall")
                    .requires(s -> s.method_9259(2))
                    .executes(IxbeNixCommand::resetAll)
                )

                // /ixbenix reload
                .then(class_2170.method_9247("reload")
                    .requires(s -> s.method_9259(2))
                    .executes(IxbeNixCommand::reload)
                )
            );
        });
    }

    // ===== Captures =====

    private static int comboSelf(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        // Targets the source's own player. A CommandSyntaxException from method_9207 propagates to
        // Brigadier as the command's failure.
        return showCombo(ctx.getSource(), ctx.getSource().method_9207());
    }

    private static int comboOther(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        // Same display as comboSelf, but for the player argument, which the tree only reaches
        // behind the method_9259(2) requirement.
        return showCombo(ctx.getSource(), class_2186.method_9315(ctx, "player"));
    }

    /**
     * Shared by both combo views. It returns the catch count, so the command result equals the
     * combo length, and it returns 0 when there is no record or hasActiveIxbeNix() is false.
     */
    private static int showCombo(class_2168 src, class_3222 player) {
        ComboPersistentState state = ComboPersistentState.get(src.method_9211());
        PlayerComboData data = state.players.get(player.method_5667());
        String name = player.method_7334().getName();

        if (data == null || !data.hasActiveIxbeNix()) {
            src.method_9226(() -> class_2561.method_43470("§7" + name + " n'a pas de combo capture actif."), false);
            return 0;
        }

        IxbeNixConfig cfg = IxbeNixConfig.get();
        // The multiplier is derived from the current count through the live config, not stored in
        // the player data, so the factor shown follows a reload. With catchCount 5 the line reads
        // name → 5 × species (capture ×m), where m is getMultiplierFor(5).
        float multiplier = cfg.getMultiplierFor(data.catchCount);
        StringBuilder line = new StringBuilder();
        // The § codes are Minecraft formatting codes: the name is green, separators are grey, the
        // count is white and the species is yellow.
        line.append("§a").append(name)
             .append(" §7→ §f").append(data.catchCount)
             .append(" §7× §e").append(data.catchSpecies)
             .append(" §7(capture ×").append(multiplier).append(")");
        src.method_9226(() -> class_2561.method_43470(line.toString()), false);
        return data.catchCount;
    }

    /**
     * The IntegerArgumentType.integer(0) bound on the count node keeps count non-negative before
     * this runs.
     */
    private static int comboSet(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(ctx, "player");
        String speciesArg = StringArgumentType.getString(ctx, "species");
        int count = IntegerArgumentType.getInteger(ctx, "count");

        // The species is validated even when count is 0, so clearing still needs a known species.
        // The lookup uses the lowercased argument and the canonical sp.getName() is what gets
        // stored, so "Pikachu" and "pikachu" end up as the same stored species.
        Species sp = PokemonSpecies.getByName(speciesArg.toLowerCase());
        if (sp == null) {
            ctx.getSource().method_9213(class_2561.method_43470("Espèce inconnue : " + speciesArg));
            return 0;
        }

        ComboPersistentState state = ComboPersistentState.get(ctx.getSource().method_9211());
        // getOrCreate means a record exists afterwards even when count is 0. This handler does not
        // run the isEmpty removal that the reset handlers use.
        PlayerComboData data = state.getOrCreate(player.method_5667());
        String name = player.method_7334().getName();

        // Zero is the clear case: the species becomes the empty string together with count 0,
        // rather than keeping the old species at count 0.
        if (count == 0) {
            data.catchSpecies = "";
            data.catchCount = 0;
            ctx.getSource().method_9226(() -> class_2561.method_43470("§eCombo capture de " + name + " effacé."), true);
        } else {
            data.catchSpecies = sp.getName();
            data.catchCount = count;
            ctx.getSource().method_9226(
                () -> class_2561.method_43470("§eCombo capture de " + name + " défini : §f" + count + " §7× §e" + sp.getName()),
                true
            );
        }
        // markDirty runs after either branch so the change is persisted. The result is count, so a
        // clear reports 0 even though it succeeded.
        state.markDirty();
        return count;
    }

    private static int comboReset(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(ctx, "player");
        ComboPersistentState state = ComboPersistentState.get(ctx.getSource().method_9211());
        // Uses get, not getOrCreate, so resetting a player who has no record creates nothing.
        PlayerComboData data = state.players.get(player.method_5667());
        // This is captured before clearing, since afterwards hasActiveIxbeNix() can no longer
        // tell whether there was something to reset.
        boolean had = data != null && data.hasActiveIxbeNix();
        if (data != null) {
            data.catchSpecies = "";
            data.catchCount = 0;
            // Dropping records for which isEmpty() holds keeps state.players limited to players
            // with data. resetAll reports that map's size as its player count.
            if (data.isEmpty()) state.players.remove(player.method_5667());
            state.markDirty();
        }
        String name = player.method_7334().getName();
        ctx.getSource().method_9226(
            () -> class_2561.method_43470(had
                ? "§eCombo capture de " + name + " réinitialisé."
                : "§7" + name + " n'avait pas de combo capture."),
            true
        );
        // Returns 1 only when an active combo was actually cleared.
        return had ? 1 : 0;
    }

    // ===== Shiny =====

    private static int shinySelf(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        // Passing null as the filter selects the full sorted listing in showShinyChains.
        return showShinyChains(ctx.getSource(), ctx.getSource().method_9207(), null);
    }

    private static int shinyOther(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        return showShinyChains(ctx.getSource(), class_2186.method_9315(ctx, "player"), null);
    }

    private static int shinyOtherSpecies(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        String speciesArg = StringArgumentType.getString(ctx, "species");
        Species sp = PokemonSpecies.getByName(speciesArg.toLowerCase());
        // An unknown species is not rejected here. The lookup falls back to the exact typed text,
        // which then matches only a stored key with identical casing.
        String speciesName = sp != null ? sp.getName() : speciesArg;
        return showShinyChains(ctx.getSource(), class_2186.method_9315(ctx, "player"), speciesName);
    }

    private static int showShinyChains(
            class_2168 src,
            class_3222 player,
            String speciesFilter) {

        ComboPersistentState state = ComboPersistentState.get(src.method_9211());
        PlayerComboData data = state.players.get(player.method_5667());
        String name = player.method_7334().getName();

        // A missing record and an empty chain map both return 0 before the config is read.
        if (data == null || data.shinyChains.isEmpty()) {
            src.method_9226(() -> class_2561.method_43470("§7" + name + " n'a aucune chaîne shiny active."), false);
            return 0;
        }

        IxbeNixConfig cfg = IxbeNixConfig.get();
        // The effective denominator is read once and reused for every line, so all odds in one
        // listing use the same base.
        int denom = cfg.getEffectiveShinyOddsDenominator();

        if (speciesFilter != null) {
            // Affichage pour une espèce précise
            int count = data.getShinyChain(speciesFilter);
            if (count <= 0) {
                src.method_9226(
                    () -> class_2561.method_43470("§7" + name + " n'a pas de chaîne shiny pour §e" + speciesFilter + "§7."),
                    false
                );
                return 0;
            }
            // rolls comes from the config for this count, and ComboManager.computeOneIn turns
            // rolls and the denominator into the approximate 1/N shown. The command result is the
            // chain count.
            int rolls = cfg.getShinyRollsFor(count);
            long oneIn = ComboManager.computeOneIn(rolls, denom);
            src.method_9226(
                () -> class_2561.method_43470("§a" + name + " §7→ §dShiny §e" + speciesFilter
                    + " §7: §f" + count
                    + " §7(+§f" + rolls + "§7 lancers, ≈ §b1/" + oneIn + "§7)"),
                false
            );
            return count;
        }

        // Affichage de toutes les chaines, trie par count decroissant, max 10 lignes
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(data.shinyChains.entrySet());
        // Sorts by count descending, then by species name ascending to break ties. Keys are
        // unique, so the order is total and repeats across calls. For example, {eevee=3, abra=3,
        // zubat=7} prints zubat, abra, eevee.
        sorted.sort(Comparator.<Map.Entry<String, Integer>>comparingInt(Map.Entry::getValue)
            .reversed()
            .thenComparing(Map.Entry::getKey));

        // Only the first ten chains are printed. With 14 chains the header says Top 10 (sur 14),
        // ten lines follow and a last line reports 4 others. The return value is still 14, the
        // full chain count.
        final int MAX_DISPLAY = 10;
        int total = sorted.size();
        int shown = Math.min(MAX_DISPLAY, total);

        String header = total > MAX_DISPLAY
            ? "§6Top " + MAX_DISPLAY + " chaînes shiny de §a" + name + " §6(sur " + total + ") :"
            : "§6Chaînes shiny de §a" + name + " §6(" + total + ") :";
        src.method_9226(() -> class_2561.method_43470(header), false);

        for (int i = 0; i < shown; i++) {
            Map.Entry<String, Integer> e = sorted.get(i);
            int count = e.getValue();
            int rolls = cfg.getShinyRollsFor(count);
            // An entry whose count gives zero rolls gets no odds suffix, so in this listing
            // computeOneIn is only called when rolls is above zero.
            String suffix = rolls > 0
                ? " §7(+§f" + rolls + "§7 lancers ≈ §b1/" + ComboManager.computeOneIn(rolls, denom) + "§7)"
                : "";
            // rank and e are effectively final per iteration so the feedback lambda can capture
            // them; the loop variable i cannot be captured.
            int rank = i + 1;
            src.method_9226(
                () -> class_2561.method_43470("§7" + rank + ". §d" + e.getKey() + " §7: §f" + count + suffix),
                false
            );
        }

        if (total > MAX_DISPLAY) {
            int extra = total - MAX_DISPLAY;
            src.method_9226(() -> class_2561.method_43470("§7  + §f" + extra + "§7 autres chaînes."), false);
        }

        return total;
    }

    /**
     * Uses the same species validation as comboSet, then writes the count through setShinyChain
     * under the canonical name.
     */
    private static int shinySet(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(ctx, "player");
        String speciesArg = StringArgumentType.getString(ctx, "species");
        int count = IntegerArgumentType.getInteger(ctx, "count");

        Species sp = PokemonSpecies.getByName(speciesArg.toLowerCase());
        if (sp == null) {
            ctx.getSource().method_9213(class_2561.method_43470("Espèce inconnue : " + speciesArg));
            return 0;
        }

        ComboPersistentState state = ComboPersistentState.get(ctx.getSource().method_9211());
        PlayerComboData data = state.getOrCreate(player.method_5667());
        String name = player.method_7334().getName();
        data.setShinyChain(sp.getName(), count);
        // getOrCreate may have just added this record, and the isEmpty check removes it again if
        // the update left nothing in it.
        if (data.isEmpty()) state.players.remove(player.method_5667());
        state.markDirty();

        if (count == 0) {
            ctx.getSource().method_9226(
                () -> class_2561.method_43470("§eChaîne shiny §d" + sp.getName() + " §ede " + name + " effacée."), true
            );
        } else {
            ctx.getSource().method_9226(
                () -> class_2561.method_43470("§eChaîne shiny de " + name + " définie : §f" + count + " §7× §d" + sp.getName()),
                true
            );
        }
        return count;
    }

    private static int shinyResetAll(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(ctx, "player");
        ComboPersistentState state = ComboPersistentState.get(ctx.getSource().method_9211());
        PlayerComboData data = state.players.get(player.method_5667());
        // n is taken before clear(). It is the number of species chains removed and serves as both
        // the message count and the command result.
        int n = data == null ? 0 : data.shinyChains.size();
        if (data != null) {
            data.shinyChains.clear();
            // Catch combo data is kept. The record is dropped only if isEmpty() reports nothing
            // left once the shiny chains are gone.
            if (data.isEmpty()) state.players.remove(player.method_5667());
            state.markDirty();
        }
        String name = player.method_7334().getName();
        ctx.getSource().method_9226(
            () -> class_2561.method_43470(n > 0
                ? "§eChaînes shiny de " + name + " réinitialisées (" + n + " espèces)."
                : "§7" + name + " n'avait aucune chaîne shiny."),
            true
        );
        return n;
    }

    private static int shinyResetSingle(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(ctx, "player");
        String speciesArg = StringArgumentType.getString(ctx, "species");
        Species sp = PokemonSpecies.getByName(speciesArg.toLowerCase());
        // Same fallback as shinyOtherSpecies: an unrecognised name is used verbatim as the map
        // key, so a chain stored under that exact text can still be removed.
        String speciesName = sp != null ? sp.getName() : speciesArg;

        ComboPersistentState state = ComboPersistentState.get(ctx.getSource().method_9211());
        PlayerComboData data = state.players.get(player.method_5667());
        // had is computed before remove() and counts a non-positive stored value as no chain.
        // remove still runs on that key, so such an entry is deleted all the same.
        boolean had = data != null && data.getShinyChain(speciesName) > 0;
        if (data != null) {
            data.shinyChains.remove(speciesName);
            if (data.isEmpty()) state.players.remove(player.method_5667());
            state.markDirty();
        }
        String name = player.method_7334().getName();
        ctx.getSource().method_9226(
            () -> class_2561.method_43470(had
                ? "§eChaîne shiny §d" + speciesName + " §ede " + name + " réinitialisée."
                : "§7" + name + " n'avait pas de chaîne shiny pour §e" + speciesName + "§7."),
            true
        );
        return had ? 1 : 0;
    }

    // ===== Top =====

    private static int topGlobal(CommandContext<class_2168> ctx) {
        ComboPersistentState state = ComboPersistentState.get(ctx.getSource().method_9211());
        // A local record that pairs each player's UUID with their longest chain for sorting; it is
        // visible only inside this method.
        record PlayerBest(UUID uuid, String species, int count) {}
        List<PlayerBest> bests = new ArrayList<>();
        for (Map.Entry<UUID, PlayerComboData> e : state.players.entrySet()) {
            PlayerComboData d = e.getValue();
            if (d.shinyChains.isEmpty()) continue;
            // Each player contributes only their single longest chain. The isEmpty check just
            // above means max finds an entry for every record that passes it.
            Map.Entry<String, Integer> best = d.shinyChains.entrySet()
                .stream().max(Comparator.comparingInt(Map.Entry::getValue)).orElse(null);
            if (best == null) continue;
            bests.add(new PlayerBest(e.getKey(), best.getKey(), best.getValue()));
        }

        if (bests.isEmpty()) {
            ctx.getSource().method_9226(
                () -> class_2561.method_43470("§7Aucune chaîne shiny active sur le serveur."), false
            );
            return 0;
        }
        // Sorts descending by count. List.sort is stable, so players with equal best counts keep
        // the iteration order of state.players. There is no name tiebreak here, unlike
        // showShinyChains.
        bests.sort(Comparator.comparingInt(PlayerBest::count).reversed());
        // The header states shown, the number printed, not the number of players with chains, and
        // shown is also the command result.
        int shown = Math.min(10, bests.size());
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("§6Top " + shown + " chaînes shiny du serveur §7(meilleure chaîne par joueur) :"), false
        );
        for (int i = 0; i < shown; i++) {
            PlayerBest pb = bests.get(i);
            // Each line's name is resolved through resolvePlayerName, so a player who is not
            // online still gets a label.
            String name = resolvePlayerName(ctx.getSource().method_9211(), pb.uuid());
            int rank = i + 1;
            ctx.getSource().method_9226(
                () -> class_2561.method_43470("§7" + rank + ". §a" + name + " §7→ §f" + pb.count() + " §7× §d" + pb.species()),
                false
            );
        }
        return shown;
    }

    private static int topSpecies(CommandContext<class_2168> ctx) {
        String speciesArg = StringArgumentType.getString(ctx, "species");
        // Unlike shinyOtherSpecies, an unknown species is rejected here, because every player is
        // scanned by the canonical name.
        Species sp = PokemonSpecies.getByName(speciesArg.toLowerCase());
        if (sp == null) {
            ctx.getSource().method_9213(class_2561.method_43470("Espèce inconnue : " + speciesArg));
            return 0;
        }
        String speciesName = sp.getName();

        ComboPersistentState state = ComboPersistentState.get(ctx.getSource().method_9211());
        record PlayerCount(UUID uuid, int count) {}
        List<PlayerCount> entries = new ArrayList<>();
        for (Map.Entry<UUID, PlayerComboData> e : state.players.entrySet()) {
            // Players without that chain, or with a non-positive value, are skipped, so entries
            // holds only positive counts.
            int c = e.getValue().getShinyChain(speciesName);
            if (c > 0) entries.add(new PlayerCount(e.getKey(), c));
        }

        if (entries.isEmpty()) {
            ctx.getSource().method_9226(
                () -> class_2561.method_43470("§7Aucun joueur n'a de chaîne shiny pour §e" + speciesName + "§7."), false
            );
            return 0;
        }
        // Same stable descending sort as topGlobal: equal counts keep map iteration order.
        entries.sort(Comparator.comparingInt(PlayerCount::count).reversed());
        int shown = Math.min(10, entries.size());
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("§6Top " + shown + " chaînes shiny §d" + speciesName + " §6:"), false
        );
        for (int i = 0; i < shown; i++) {
            PlayerCount pc = entries.get(i);
            String name = resolvePlayerName(ctx.getSource().method_9211(), pc.uuid());
            int rank = i + 1;
            ctx.getSource().method_9226(
                () -> class_2561.method_43470("§7" + rank + ". §a" + name + " §7→ §f" + pc.count()), false
            );
        }
        return shown;
    }

    /**
     * Falls back to the UUID string both when method_3793() returns null and when its lookup has
     * no entry for the UUID, so a ranking line always has a label.
     */
    private static String resolvePlayerName(MinecraftServer server, UUID uuid) {
        if (server.method_3793() == null) return uuid.toString();
        return server.method_3793().method_14512(uuid)
            .map(p -> p.getName())
            .orElse(uuid.toString());
    }

    // ===== Reset all + reload =====

    private static int resetAll(CommandContext<class_2168> ctx) {
        // Clears every player's record, combos and shiny chains alike. n is read before clear(),
        // so it reports how many records existed.
        ComboPersistentState state = ComboPersistentState.get(ctx.getSource().method_9211());
        int n = state.players.size();
        state.players.clear();
        state.markDirty();
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("§eToutes les données combo réinitialisées pour " + n + " joueur(s)."), true
        );
        return n;
    }

    private static int reload(CommandContext<class_2168> ctx) {
        // Handlers call IxbeNixConfig.get() each time they run instead of caching it, so
        // reloaded values apply from the next command on.
        IxbeNixConfig.load();
        // The feedback is sent only after load() returns, so an exception while loading ends the
        // command before the success message.
        ctx.getSource().method_9226(() -> class_2561.method_43470("§aConfig IxbeNix rechargée."), true);
        return 1;
    }
}
