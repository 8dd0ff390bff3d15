/* Plain stand-in for Minecraft's RegistryAccess: not the real class. It serves the built-in registries. */
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    RegistryAccess BUILT_IN = BuiltInRegistries::lookup;

    <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);
}
