/*
 * Per-thread nesting counter that marks when recipe placement is running on the current thread.
 * Each `enter` must be paired with an `exit`. When `exit` brings the depth to one or below, the
 * thread-local is removed rather than left at zero or negative.
 */
package com.selrerix.feature.crafting.crafting_table;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class RecipePlacementNameContext {
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private RecipePlacementNameContext() {
    }

    public static void enter() {
        DEPTH.set(DEPTH.get() + 1);
    }

    public static void exit() {
        int next = DEPTH.get() - 1;
        if (next <= 0) {
            DEPTH.remove();
            return;
        }
        DEPTH.set(next);
    }

    public static boolean active() {
        return DEPTH.get() > 0;
    }

    public static boolean retryWithoutCustomName(ItemStack stack) {
        // Only while active and only for a stack with a custom name: checks whether an unnamed
        // copy of it would be usable for crafting.
        if (!active() || stack == null || stack.isEmpty() || stack.get(DataComponents.CUSTOM_NAME) == null) {
            return false;
        }
        ItemStack copy = stack.copy();
        copy.remove(DataComponents.CUSTOM_NAME);
        return Inventory.isUsableForCrafting(copy);
    }
}
