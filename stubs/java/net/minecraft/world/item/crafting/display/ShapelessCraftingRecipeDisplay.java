/* Plain stand-in for Minecraft's ShapelessCraftingRecipeDisplay: not the real class. */
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapelessCraftingRecipeDisplay(List<SlotDisplay> ingredients, SlotDisplay result) implements RecipeDisplay {
}
