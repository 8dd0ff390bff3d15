/* Plain stand-in for Minecraft's RecipeManager: not the real class. It holds the crafting recipes of
   data/standin/recipes.txt and finds the one a crafting grid matches. */
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.entity.player.StackedItemContents;

public class RecipeManager {
    /**
     * Loaded once from a fixed list when the manager is built, where Minecraft fills its recipes
     * from data packs on reload.
     */
    private final List<RecipeDisplayEntry> recipes = Bootstrap.loadRecipes();

    public RecipeDisplayEntry byId(RecipeDisplayId id) {
        return id.index() >= 0 && id.index() < recipes.size() ? recipes.get(id.index()) : null;
    }

    /** The result of the first recipe the grid matches, or EMPTY. */
    public ItemStack craft(int gridWidth, int gridHeight, List<ItemStack> grid) {
        for (RecipeDisplayEntry recipe : recipes) {
            boolean matches = recipe.display() instanceof ShapedCraftingRecipeDisplay shaped
                    ? matchesShaped(shaped, gridWidth, gridHeight, grid)
                    : matchesShapeless(recipe, grid);
            if (matches) return recipe.display().result().resolveForFirstStack(null);
        }
        return ItemStack.EMPTY;
    }

    /** The filled cells must form the pattern, at any offset, as drawn or mirrored. */
    private static boolean matchesShaped(ShapedCraftingRecipeDisplay shaped, int gridWidth, int gridHeight, List<ItemStack> grid) {
        for (int dx = 0; dx + shaped.width() <= gridWidth; dx++) {
            for (int dy = 0; dy + shaped.height() <= gridHeight; dy++) {
                for (boolean mirrored : new boolean[] {false, true}) {
                    if (matchesAt(shaped, gridWidth, gridHeight, grid, dx, dy, mirrored)) return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesAt(ShapedCraftingRecipeDisplay shaped, int gridWidth, int gridHeight, List<ItemStack> grid,
                                     int dx, int dy, boolean mirrored) {
        for (int x = 0; x < gridWidth; x++) {
            for (int y = 0; y < gridHeight; y++) {
                int rx = x - dx;
                int ry = y - dy;
                SlotDisplay wanted = SlotDisplay.Empty.INSTANCE;
                if (rx >= 0 && ry >= 0 && rx < shaped.width() && ry < shaped.height()) {
                    wanted = shaped.ingredients().get((mirrored ? shaped.width() - 1 - rx : rx) + ry * shaped.width());
                }
                if (!accepts(wanted, grid.get(x + y * gridWidth))) return false;
            }
        }
        return true;
    }

    private static boolean accepts(SlotDisplay wanted, ItemStack stack) {
        if (wanted instanceof SlotDisplay.Empty) return stack.isEmpty();
        return !stack.isEmpty() && wanted.resolveForStacks(null).stream().anyMatch(option -> option.is(stack.getItem()));
    }

    private static boolean matchesShapeless(RecipeDisplayEntry recipe, List<ItemStack> grid) {
        List<ItemStack> filled = new ArrayList<>(grid.stream().filter(stack -> !stack.isEmpty()).toList());
        List<Set<Item>> requirements = recipe.craftingRequirements();
        if (filled.size() != requirements.size()) return false;
        StackedItemContents contents = new StackedItemContents();
        for (ItemStack stack : filled) contents.accountStack(stack.copyWithCount(1));
        return contents.canCraft(requirements, 1);
    }
}
