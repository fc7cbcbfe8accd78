// Stand-in for Minecraft's dedicated server, not the real one: see README. It is the program's
// start: run in a game folder, it loads the mods through the stand-in Fabric loader, registers
// their commands, then ticks 20 times a second and runs the console's lines between ticks.
// Besides commands, the console takes lines that stand in for what players and Cobblemon do
// (join, leave, capture, battle, spawn, remove, snack); stop ends it.
package net.minecraft.server;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent;
import com.cobblemon.mod.common.api.fishing.SpawnBait;
import com.cobblemon.mod.common.api.pokeball.catching.calculators.CaptureCalculator;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.spawning.SpawnCause;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.block.entity.PokeSnackBlockEntity;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path gameDir;
    private final PrintStream out;
    private final class_3218 world = new class_3218(this);
    private final class_3324 playerManager = new class_3324();
    private final class_3312 userCache;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Queue<String> console = new ConcurrentLinkedQueue<>();
    private final Random random = new Random();
    private volatile boolean running = true;

    public MinecraftServer(Path gameDir, PrintStream out) {
        this.gameDir = gameDir;
        this.out = out;
        this.userCache = new class_3312(gameDir.resolve("usercache.json"));
    }

    public static void main(String[] args) throws InterruptedException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));
        MinecraftServer server = new MinecraftServer(Path.of(""), System.out);
        server.start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) server.console.add(line);
            } catch (IOException ignored) {
                // The console is gone: stop as at its end.
            }
            server.console.add("stop");
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            for (String line; server.running && (line = server.console.poll()) != null; ) server.runLine(line);
            if (server.running) server.tick();
            // Sleeps a fixed 50 ms after the work, so ticks come slower than 20 per second when
            // lines or ticks take time; Minecraft's loop schedules each tick against a 50 ms
            // target instead.
            Thread.sleep(50);
        }
    }

    public void start() {
        FabricLoader.getInstance().setGameDir(gameDir);
        FabricLoader.getInstance().loadMods();
        // Both the registry access and the environment are passed as null, whereas Fabric API
        // passes the server's registry access and its registration environment, so listeners that
        // read either get null here.
        CommandRegistrationCallback.EVENT.listeners().forEach(c -> c.register(dispatcher, null, null));
        print("Done: the server is running");
    }

    public void tick() {
        // Only end-of-tick listeners run; Fabric API also fires a start-of-tick event, and
        // Minecraft's own tick updates worlds, entities and players, none of which happens here.
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(this));
    }

    public void stop() {
        print("Stopping the server");
        // Only SERVER_STOPPING listeners run and nothing is saved afterwards, whereas Minecraft's
        // shutdown also saves players and worlds and Fabric API then fires SERVER_STOPPED.
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(l -> l.onServerStopping(this));
        running = false;
    }

    /** Runs one line typed at the console; a line ending in a Tab prints its completions instead. */
    public void runLine(String line) {
        if (line.endsWith("\t")) {
            String partial = line.substring(0, line.length() - 1).stripLeading();
            partial = partial.startsWith("/") ? partial.substring(1) : partial;
            print("[tab] " + String.join(" ", dispatcher.getCompletionSuggestions(partial, new class_2168(this, null, 4))));
            return;
        }
        if (line.isBlank()) return;
        String[] w = line.trim().split(" +");
        try {
            switch (w[0]) {
                // Players run commands at permission level 0 whatever their operator status,
                // whereas Minecraft takes a player's level from the operator list.
                case "as" -> command(new class_2168(this, player(w[1]), 0), line.trim().split(" +", 3)[2]);
                case "join" -> join(w[1]);
                case "leave" -> {
                    playerManager.remove(player(w[1]));
                    print(w[1] + " left the game");
                }
                case "capture" -> capture(player(w[1]), species(w[2]), new HashSet<>(Arrays.asList(w).subList(3, w.length)));
                case "battle" -> battle(player(w[1]), Arrays.asList(w).subList(2, w.length));
                case "spawn" -> spawn(player(w[1]), species(w[2]), w.length > 3 && w[3].equals("shiny"));
                case "remove" -> {
                    class_1297 entity = world.byId(Integer.parseInt(w[1]));
                    if (entity == null) throw new IllegalArgumentException("No entity with id " + w[1]);
                    entity.discard();
                    print("[remove] " + w[1]);
                }
                case "snack" -> {
                    class_2338 pos = new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                    world.addBlockEntity(new PokeSnackBlockEntity(pos, List.of(new SpawnBait.Effect(
                            class_2960.method_60655("cobblemon", "shiny_reroll"), Double.parseDouble(w[4])))));
                    print("[snack] " + pos.x() + " " + pos.y() + " " + pos.z());
                }
                case "stop" -> stop();
                default -> command(new class_2168(this, null, 4), line.trim());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            print("[error] Incomplete line: " + line);
        } catch (RuntimeException e) {
            print("[error] " + e.getMessage());
        }
    }

    public Path method_27050(class_5218 savePath) {
        return gameDir.resolve("world").resolve(savePath.relativePath).normalize();
    }

    public class_3324 method_3760() { return playerManager; }
    public class_3312 method_3793() { return userCache; }

    /** Prints a line to the console, without its formatting codes. */
    public void print(String text) {
        out.println(text.replaceAll("§.", ""));
    }

    private void command(class_2168 source, String line) {
        try {
            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    private void join(String name) {
        if (playerManager.byName(name) != null) throw new IllegalArgumentException(name + " is already online");
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        userCache.add(profile);
        playerManager.add(new class_3222(world, profile));
        print(name + " joined the game");
    }

    private void capture(class_3222 player, Species species, Set<String> aspects) {
        Pokemon pokemon = new Pokemon(species, aspects);
        PokemonEntity target = new PokemonEntity(world, player.method_19538(), pokemon, null);
        EmptyPokeBallEntity ball = new EmptyPokeBallEntity(world, player.method_19538());
        float base = species.getCatchRate();
        float rate = FabricLoader.getInstance().applyReturnInjections(CaptureCalculator.class, "getCatchRate",
                new Object[] {player, ball, target, base}, CaptureCalculator.BASE.getCatchRate(player, ball, target, base));
        print("[capture] " + species.getName() + " catch rate " + rate);
        CobblemonEvents.POKEMON_CAPTURED.emit(new PokemonCapturedEvent(pokemon, player, ball));
    }

    private void battle(class_3222 player, List<String> wildSpecies) {
        List<BattlePokemon> wild = new ArrayList<>();
        for (String name : wildSpecies) wild.add(new BattlePokemon(new Pokemon(species(name), Set.of())));
        print("[battle] " + player.method_7334().getName() + " beat " + wildSpecies);
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(List.of(new PlayerBattleActor(player, List.of())),
                List.of(new BattleActor(ActorType.WILD, wild)), false));
    }

    private void spawn(class_3222 player, Species species, boolean forceShiny) {
        Pokemon pokemon = new Pokemon(species, Set.of());
        float base = Cobblemon.INSTANCE.getConfig().getShinyRate();
        ShinyChanceCalculationEvent event = new ShinyChanceCalculationEvent(base, pokemon);
        CobblemonEvents.SHINY_CHANCE_CALCULATION.emit(event);
        float rate = event.calculate(player);
        pokemon.setShiny(forceShiny || random.nextFloat() * rate < 1);
        PokemonEntity entity = new PokemonEntity(world, player.method_19538(), pokemon, new SpawnCause(player));
        world.spawn(entity);
        print("[spawn] " + species.getName() + (pokemon.getShiny() ? " (shiny)" : "") + " id " + entity.method_5628()
                + ", shiny rate 1/" + base + " -> 1/" + rate);
        CobblemonEvents.POKEMON_ENTITY_SPAWN.emit(new SpawnEvent<>(entity));
    }

    private class_3222 player(String name) {
        class_3222 player = playerManager.byName(name);
        if (player == null) throw new IllegalArgumentException("No player was found: " + name);
        return player;
    }

    private static Species species(String name) {
        Species species = PokemonSpecies.getByName(name.toLowerCase());
        if (species == null) throw new IllegalArgumentException("Unknown species: " + name);
        return species;
    }
}
