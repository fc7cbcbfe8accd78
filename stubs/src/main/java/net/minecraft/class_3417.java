// Stand-in for Minecraft's SoundEvents (class_3417), not the real class: see README.
package net.minecraft;

public class class_3417 {
    public static final class_6880<class_3414> field_14725 =
            () -> class_7923.field_41172.method_10223(class_2960.method_60655("minecraft", "block.note_block.chime"));
}
