// Stand-in for Minecraft's NbtCompound (class_2487), not the real class: see README.
// It wraps an adventure-nbt compound, which is what its files are read from and written to.
package net.minecraft;

import java.util.Set;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public class class_2487 {
    CompoundBinaryTag tag;

    public class_2487() {
        this(CompoundBinaryTag.empty());
    }

    class_2487(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    public class_2487 method_10562(String key) { return new class_2487(tag.getCompound(key)); }
    public boolean method_10545(String key) { return tag.get(key) != null; }
    public int method_10550(String key) { return tag.getInt(key); }
    public Set<String> method_10541() { return tag.keySet(); }
    public String method_10558(String key) { return tag.getString(key); }
    public void method_10569(String key, int value) { tag = tag.putInt(key, value); }
    public void method_10582(String key, String value) { tag = tag.putString(key, value); }
    public void method_10566(String key, class_2487 value) { tag = tag.put(key, value.tag); }
}
