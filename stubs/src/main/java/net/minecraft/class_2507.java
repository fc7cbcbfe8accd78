// Stand-in for Minecraft's NbtIo (class_2507), not the real class: see README.
// Gzip NBT files, through adventure-nbt.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Path;

import net.kyori.adventure.nbt.BinaryTagIO;

public class class_2507 {
    public static class_2487 method_30613(Path file, class_2505 tracker) throws IOException {
        return new class_2487(BinaryTagIO.reader().read(file, BinaryTagIO.Compression.GZIP));
    }

    public static void method_30614(class_2487 nbt, Path file) throws IOException {
        BinaryTagIO.writer().write(nbt.tag, file, BinaryTagIO.Compression.GZIP);
    }
}
