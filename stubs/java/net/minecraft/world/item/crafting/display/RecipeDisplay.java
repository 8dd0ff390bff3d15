/* Plain stand-in for Minecraft's RecipeDisplay: not the real class. */
package net.minecraft.world.item.crafting.display;

import java.util.List;

public interface RecipeDisplay {
    SlotDisplay result();

    /** The ingredient cells; empty cells are SlotDisplay.Empty. */
    List<SlotDisplay> ingredients();
}
