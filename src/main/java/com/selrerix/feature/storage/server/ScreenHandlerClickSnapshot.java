/*
 * Holds a slot count, an array of slot stacks and a cursor stack; the constructor stores these
 * references as given, without copying.
 */
package com.selrerix.feature.storage.server;

import net.minecraft.world.item.ItemStack;

public final class ScreenHandlerClickSnapshot {
    public final int slotCount;
    public final ItemStack[] slotStacks;
    public final ItemStack cursor;

    public ScreenHandlerClickSnapshot(int slotCount, ItemStack[] slotStacks, ItemStack cursor) {
        this.slotCount = slotCount;
        this.slotStacks = slotStacks;
        this.cursor = cursor;
    }
}
