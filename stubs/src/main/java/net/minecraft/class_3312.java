// Stand-in for Minecraft's UserCache (class_3312), not the real class: see README.
// Every profile that joined, kept in usercache.json in the game folder.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class class_3312 {
    private static final Gson GSON = new Gson();
    private final Path file;
    private final List<GameProfile> profiles = new ArrayList<>();

    public class_3312(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) {
                profiles.addAll(GSON.fromJson(Files.readString(file), new TypeToken<List<GameProfile>>() {}.getType()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<GameProfile> method_14512(UUID uuid) {
        return profiles.stream().filter(p -> p.getId().equals(uuid)).findFirst();
    }

    public void add(GameProfile profile) {
        profiles.removeIf(p -> p.getId().equals(profile.getId()));
        profiles.add(profile);
        try {
            // Saves plain profiles with no expiry, whereas Minecraft's user cache stores an expiry
            // date with each entry.
            Files.writeString(file, GSON.toJson(profiles));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
