/* Plain stand-in for Minecraft's ClientRecipeBook: not the real class. The player knows every
   recipe of the stand-in's recipes.txt, one collection each. */
package net.minecraft.client;

import java.util.List;

import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.server.Bootstrap;

public class ClientRecipeBook {
    private final List<RecipeCollection> collections = Bootstrap.loadRecipes().stream()
            .map(recipe -> new RecipeCollection(List.of(recipe)))
            .toList();

    public List<RecipeCollection> getCollections() {
        return collections;
    }
}
