/* Plain stand-in for Minecraft's StackedItemContents: not the real class. It counts items and tells
   whether a list of ingredients can be filled from them. */
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class StackedItemContents {
    private final Map<Item, Integer> amounts = new HashMap<>();

    public void accountStack(ItemStack stack) {
        if (!stack.isEmpty()) amounts.merge(stack.getItem(), stack.getCount(), Integer::sum);
    }

    /** Counts the stack only if it may be used for crafting (a renamed stack may not). */
    public void accountSimpleStack(ItemStack stack) {
        if (Inventory.isUsableForCrafting(stack)) accountStack(stack);
    }

    /** True when every ingredient can take {@code times} items of one of its options at once. */
    public boolean canCraft(List<Set<Item>> ingredients, int times) {
        return assign(ingredients, 0, new HashMap<>(amounts), times);
    }

    private static boolean assign(List<Set<Item>> ingredients, int index, Map<Item, Integer> left, int times) {
        if (index == ingredients.size()) return true;
        for (Item option : ingredients.get(index)) {
            int available = left.getOrDefault(option, 0);
            if (available < times) continue;
            left.put(option, available - times);
            if (assign(ingredients, index + 1, left, times)) return true;
            left.put(option, available);
        }
        return false;
    }
}
