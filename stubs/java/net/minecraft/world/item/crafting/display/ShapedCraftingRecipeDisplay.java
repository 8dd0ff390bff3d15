/* Plain stand-in for Minecraft's ShapedCraftingRecipeDisplay: not the real class. Ingredients are
   listed row by row, width x height cells. */
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapedCraftingRecipeDisplay(int width, int height, List<SlotDisplay> ingredients, SlotDisplay result)
        implements RecipeDisplay {
}
