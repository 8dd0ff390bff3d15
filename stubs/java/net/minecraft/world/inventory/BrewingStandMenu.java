/* Plain stand-in for Minecraft's BrewingStandMenu: not the real class. Slots 0-2 take bottles, 3 the
   ingredient, 4 the blaze powder fuel; the main inventory and the hotbar follow. The stand brews on
   the server (ServerLevel); its fuel and brewing time reach the client as the menu's data. */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class BrewingStandMenu extends AbstractContainerMenu {
    private final int[] data;

    /** data holds the fuel left and the brewing ticks. */
    public BrewingStandMenu(int containerId, Inventory inventory, Container stand, int[] data) {
        super(containerId);
        this.data = data;
        addDataSlots(data);
        for (int[] pos : new int[][] {{56, 51}, {79, 58}, {102, 51}}) {
            addSlot(new Slot(stand, slots.size(), pos[0], pos[1]) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return stack.is(Items.POTION) || stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION)
                            || stack.is(Items.GLASS_BOTTLE);
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });
        }
        addSlot(new Slot(stand, 3, 79, 17) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return inventory.player.level().potionBrewing().isIngredient(stack);
            }
        });
        addSlot(new Slot(stand, 4, 17, 17) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.BLAZE_POWDER);
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    public int getFuel() {
        return data[0];
    }

    public int getBrewingTicks() {
        return data[1];
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return quickMoveBetween(player, index, 0, 5);
    }
}
