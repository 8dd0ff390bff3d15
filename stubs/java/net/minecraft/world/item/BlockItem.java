/* Plain stand-in for Minecraft's BlockItem: not the real class (there are no blocks). */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class BlockItem extends Item {
    public BlockItem(int maxStackSize) {
        super(maxStackSize);
    }

    @Override
    public String getDescriptionId() {
        return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("block");
    }
}
