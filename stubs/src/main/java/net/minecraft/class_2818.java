// Stand-in for Minecraft's WorldChunk (class_2818), not the real class: see README.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2818 {
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    public Map<class_2338, class_2586> method_12214() { return blockEntities; }
}
