/* Plain stand-in for Minecraft's ServerLevel: not the real class. The world holds one chest, one
   brewing stand, which brews on the server's ticks, and the items dropped in it. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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

    /** One tick of the brewing stand: blaze powder in slot 4 refuels it, and one fuel brews the
        bottles in slots 0-2 with the ingredient in slot 3 for 400 ticks, unless the mix is gone. */
    public void tickBrewingStand() {
        if (brewingStandData[0] <= 0 && brewingStand.getItem(4).is(Items.BLAZE_POWDER)) {
            brewingStand.removeItem(4, 1);
            brewingStandData[0] = 20;
        }
        ItemStack ingredient = brewingStand.getItem(3);
        boolean mixes = false;
        for (int slot = 0; slot < 3; slot++) mixes |= potionBrewing().hasMix(brewingStand.getItem(slot), ingredient);
        if (brewingStandData[1] > 0) {
            brewingStandData[1] = mixes ? brewingStandData[1] - 1 : 0;
            if (mixes && brewingStandData[1] == 0) {
                for (int slot = 0; slot < 3; slot++) brewingStand.setItem(slot, potionBrewing().mix(ingredient, brewingStand.getItem(slot)));
                brewingStand.removeItem(3, 1);
            }
        } else if (mixes && brewingStandData[0] > 0) {
            brewingStandData[0]--;
            brewingStandData[1] = 400;
        }
    }
}
