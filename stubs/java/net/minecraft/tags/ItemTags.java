/* Plain stand-in for Minecraft's ItemTags: not the real class. Members come from data/standin/items.txt. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Only six of the real game's item tags are declared.
 */
public final class ItemTags {
    public static final TagKey<Item> LOGS = bind("logs");
    public static final TagKey<Item> PLANKS = bind("planks");
    public static final TagKey<Item> LEAVES = bind("leaves");
    public static final TagKey<Item> SAPLINGS = bind("saplings");
    public static final TagKey<Item> WALLS = bind("walls");
    public static final TagKey<Item> FENCE_GATES = bind("fence_gates");

    private ItemTags() {
    }

    private static TagKey<Item> bind(String path) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
    }
}
