/* Plain stand-in for Minecraft's TagKey: not the real class. */
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(Identifier registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry.identifier(), location);
    }

    /**
     * Real TagKey prints TagKey[registry / location] instead.
     */
    @Override
    public String toString() {
        return "#" + location;
    }
}
