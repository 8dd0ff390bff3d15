/* Plain stand-in for Minecraft's ServerLevel: not the real class. The world holds one chest, one
   brewing stand and the items dropped in it. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public final List<ItemEntity> items = new ArrayList<>();
    public final SimpleContainer chest = new SimpleContainer(27);
    public final SimpleContainer brewingStand = new SimpleContainer(5);
    /** The brewing stand's fuel left and brewing ticks. */
    public final int[] brewingStandData = new int[2];
    /** The keepInventory game rule, off as in a new world. */
    public boolean keepInventory;
    private final RecipeManager recipeManager = new RecipeManager();

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public void addFreshEntity(ItemEntity entity) {
        items.add(entity);
    }
}
