/* Plain stand-in for Minecraft's PlaceRecipeHelper: not the real class. A recipe is laid out from
   the top-left cell of the grid, row by row. */
package net.minecraft.recipebook;

import java.util.Iterator;

public final class PlaceRecipeHelper {
    private PlaceRecipeHelper() {
    }

    public static <T> void placeRecipe(int gridWidth, int gridHeight, int recipeWidth, int recipeHeight,
                                       Iterable<T> ingredients, Output<T> output) {
        Iterator<T> iterator = ingredients.iterator();
        for (int y = 0; y < Math.min(gridHeight, recipeHeight); y++) {
            for (int x = 0; x < recipeWidth; x++) {
                if (!iterator.hasNext()) return;
                T ingredient = iterator.next();
                if (x < gridWidth) output.addItemToSlot(ingredient, y * gridWidth + x, x, y);
            }
        }
    }

    @FunctionalInterface
    public interface Output<T> {
        void addItemToSlot(T item, int slot, int x, int y);
    }
}
