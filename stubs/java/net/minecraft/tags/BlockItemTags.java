/* Plain stand-in for Minecraft's BlockItemTags: not the real class. Each entry pairs a block tag with
   the item tag of the same name; the stand-in has no blocks, so only the item side is kept. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class BlockItemTags {
    public static final TagPair SLABS = bind("slabs");
    public static final TagPair STAIRS = bind("stairs");
    public static final TagPair FENCES = bind("fences");

    private BlockItemTags() {
    }

    private static TagPair bind(String path) {
        return new TagPair(TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path)));
    }

    public record TagPair(TagKey<Item> item) {
    }
}
