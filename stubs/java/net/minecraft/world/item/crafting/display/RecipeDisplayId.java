/* Plain stand-in for Minecraft's RecipeDisplayId: not the real class. */
package net.minecraft.world.item.crafting.display;

public record RecipeDisplayId(int index) {
}
