/* Plain stand-in for Minecraft's Level: not the real class. */
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.alchemy.PotionBrewing;

public abstract class Level {
    private final PotionBrewing potionBrewing = Bootstrap.loadBrewing();

    public RegistryAccess registryAccess() {
        // Fixed here, not the level's own registries.
        return RegistryAccess.BUILT_IN;
    }

    public PotionBrewing potionBrewing() {
        return potionBrewing;
    }
}
