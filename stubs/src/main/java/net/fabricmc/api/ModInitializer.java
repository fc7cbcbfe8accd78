// Stand-in for the Fabric loader's ModInitializer, not the real interface: see README.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
