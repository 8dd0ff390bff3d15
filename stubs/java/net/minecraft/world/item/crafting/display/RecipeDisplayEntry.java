/* Plain stand-in for Minecraft's RecipeDisplayEntry: not the real class. */
package net.minecraft.world.item.crafting.display;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.context.ContextMap;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The game's record also stores its crafting requirements, group and category; this stub derives
 * the requirements from the display.
 */
public record RecipeDisplayEntry(RecipeDisplayId id, RecipeDisplay display) {
    public List<ItemStack> resultItems(ContextMap context) {
        return display.result().resolveForStacks(context);
    }

    /** One set of acceptable items per non-empty ingredient cell. */
    public List<Set<Item>> craftingRequirements() {
        return display.ingredients().stream()
                .filter(ingredient -> !(ingredient instanceof SlotDisplay.Empty))
                .map(ingredient -> {
                    Set<Item> options = new HashSet<>();
                    ingredient.resolveForStacks(ContextMap.EMPTY).forEach(stack -> options.add(stack.getItem()));
                    return options;
                })
                .toList();
    }

    public boolean canCraft(StackedItemContents contents) {
        return contents.canCraft(craftingRequirements(), 1);
    }
}
