/* Plain stand-in for Minecraft's RecipeBookMenu: not the real class. */
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

public abstract class RecipeBookMenu extends AbstractContainerMenu {
    protected RecipeBookMenu(int containerId) {
        super(containerId);
    }

    public abstract void fillCraftSlotsStackedContents(StackedItemContents contents);

    /** The server placing a recipe from the inventory; false when it cannot be made. */
    public abstract boolean handlePlacement(boolean useMaxItems, RecipeDisplayEntry recipe, ServerPlayer player);
}
