// Stand-in for the Fabric loader, not the real one: see README. Once per process it reads every
// fabric.mod.json on the class path, takes in the mixins of the configs they list, and creates
// each main entrypoint and calls onInitialize. A mixin here is an interface whose @Mixin targets
// are read from its class file; its @Inject(at = @At("RETURN")) handlers run through
// applyReturnInjections, where the stand-in host gets a value from a target's method.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";

    private final ClassLoader classLoader = FabricLoader.class.getClassLoader();
    /** Target class name to the @Inject handlers of the mixins that target it. */
    private final Map<String, List<Method>> injectors = new HashMap<>();
    private Path gameDir = Path.of("");
    private boolean loaded;

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }

    public synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        List<String> entrypoints = new ArrayList<>();
        try {
            for (URL url : Collections.list(classLoader.getResources("fabric.mod.json"))) {
                JsonObject mod = readJson(url.openStream());
                System.out.println("[loader] Loading mod " + mod.get("id").getAsString());
                for (JsonElement config : array(mod, "mixins")) {
                    JsonObject mixins = readJson(classLoader.getResourceAsStream(config.getAsString()));
                    for (JsonElement name : array(mixins, "mixins")) {
                        addMixin(mixins.get("package").getAsString() + "." + name.getAsString());
                    }
                }
                JsonObject points = mod.getAsJsonObject("entrypoints");
                if (points != null) array(points, "main").forEach(e -> entrypoints.add(e.getAsString()));
            }
            for (String entrypoint : entrypoints) {
                ((ModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitialize();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load mods", e);
        }
    }

    /** Passes a value that target's method returned through each mixin handler injected at its RETURN. */
    @SuppressWarnings("unchecked")
    public <R> R applyReturnInjections(Class<?> target, String method, Object[] args, R value) {
        // Handlers run only where the host calls this method with the value it got; Mixin instead
        // weaves them into the target's bytecode when the class loads, so every call of the target
        // would run them.
        for (Method handler : injectors.getOrDefault(target.getName(), List.of())) {
            Inject inject = handler.getAnnotation(Inject.class);
            // Only @At("RETURN") handlers whose method selector equals the name exactly are run,
            // whereas Mixin also supports other points such as HEAD and selectors that carry a
            // descriptor.
            if (!Arrays.asList(inject.method()).contains(method) || !"RETURN".equals(inject.at()[0].value())) continue;
            CallbackInfoReturnable<R> callback = new CallbackInfoReturnable<>(method, inject.cancellable(), value);
            Object[] handlerArgs = Arrays.copyOf(args, args.length + 1);
            handlerArgs[args.length] = callback;
            Class<?> mixin = handler.getDeclaringClass();
            // The handler's this is a proxy of the mixin interface, not the target instance that
            // Mixin would give, so it reaches no target state.
            Object self = Proxy.newProxyInstance(classLoader, new Class<?>[] {mixin},
                    (proxy, m, a) -> InvocationHandler.invokeDefault(proxy, m, a));
            try {
                handler.invoke(self, handlerArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            value = callback.getReturnValue();
        }
        return value;
    }

    private void addMixin(String className) throws IOException, ClassNotFoundException {
        ClassNode node = new ClassNode();
        try (InputStream in = classLoader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        Class<?> mixin = Class.forName(className);
        for (AnnotationNode annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (!MIXIN.equals(annotation.desc)) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (!"value".equals(annotation.values.get(i))) continue;
                for (Object target : (List<?>) annotation.values.get(i + 1)) {
                    for (Method method : mixin.getDeclaredMethods()) {
                        if (method.isAnnotationPresent(Inject.class)) {
                            injectors.computeIfAbsent(((Type) target).getClassName(), k -> new ArrayList<>()).add(method);
                        }
                    }
                }
            }
        }
    }

    private static JsonObject readJson(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static Iterable<JsonElement> array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : List.of();
    }
}
