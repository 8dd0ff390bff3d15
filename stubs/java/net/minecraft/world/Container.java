/* Plain stand-in for Minecraft's Container: not the real class. */
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    ItemStack removeItem(int slot, int count);

    default int getMaxStackSize() {
        return 99;
    }

    default void setChanged() {
    }
}
