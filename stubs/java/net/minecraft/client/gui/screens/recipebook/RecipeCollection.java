/* Plain stand-in for Minecraft's RecipeCollection: not the real class. */
package net.minecraft.client.gui.screens.recipebook;

import java.util.List;

import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

public record RecipeCollection(List<RecipeDisplayEntry> getRecipes) {
}
