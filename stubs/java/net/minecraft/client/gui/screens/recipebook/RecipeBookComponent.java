/* Plain stand-in for Minecraft's RecipeBookComponent: not the real class. Only its visibility and
   its ghost recipe are kept; the book's own list of recipes is not drawn. */
package net.minecraft.client.gui.screens.recipebook;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public class RecipeBookComponent<T extends RecipeBookMenu> {
    protected final T menu;
    private final GhostSlots ghostSlots = new GhostSlots();
    private boolean visible;

    public RecipeBookComponent(T menu) {
        this.menu = menu;
    }

    public boolean isVisible() {
        return visible;
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void toggleVisibility() {
        setVisible(!visible);
    }

    /** Shows the recipe's result and ingredients as ghosts, in grid order. */
    public void fillGhostRecipe(RecipeDisplay recipe) {
        ghostSlots.clear();
        if (!(menu instanceof AbstractCraftingMenu crafting)) return;
        ghostSlots.setInput(crafting.getResultSlot(), recipe.result().resolveForFirstStack(ContextMap.EMPTY));
        List<Slot> grid = crafting.getInputGridSlots();
        List<SlotDisplay> ingredients = recipe.ingredients();
        for (int i = 0; i < Math.min(grid.size(), ingredients.size()); i++) {
            ghostSlots.setInput(grid.get(i), ingredients.get(i).resolveForFirstStack(ContextMap.EMPTY));
        }
    }

    public void extractGhostRecipe(GuiGraphicsExtractor graphics, boolean biggerResultSlot) {
        ghostSlots.extract(graphics);
    }
}
