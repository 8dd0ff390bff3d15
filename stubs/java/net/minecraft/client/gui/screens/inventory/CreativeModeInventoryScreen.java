/* Plain stand-in for Minecraft's CreativeModeInventoryScreen, showing its inventory tab: not the real
   class. A click changes the client's own inventory menu and sends each changed slot to the server
   as a creative-slot packet. */
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/creative_inventory/tab_inventory.png");

    public CreativeModeInventoryScreen(Player player) {
        super(new ItemPickerMenu(player), Component.translatable("itemGroup.inventory"));
        imageWidth = 195;
        imageHeight = 136;
    }

    @Override
    protected void extractBackground(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        InventoryMenu inventoryMenu = minecraft.player.inventoryMenu;
        List<ItemStack> before = new ArrayList<>();
        for (Slot each : inventoryMenu.slots) before.add(each.getItem().copy());
        int target = slot == null ? slotId : slot.getContainerSlot() < 9 ? slot.getContainerSlot() + 36 : slot.getContainerSlot();
        inventoryMenu.clicked(target, button, input, minecraft.player);
        for (int i = 1; i < inventoryMenu.slots.size(); i++) {
            ItemStack now = inventoryMenu.getSlot(i).getItem();
            if (!ItemStack.matches(before.get(i), now)) minecraft.gameMode.handleCreativeModeItemAdd(now, i);
        }
    }

    /** The player's main inventory and hotbar; the carried stack is the inventory menu's. */
    public static class ItemPickerMenu extends AbstractContainerMenu {
        private final Player player;

        public ItemPickerMenu(Player player) {
            super(0);
            this.player = player;
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    addSlot(new Slot(player.getInventory(), 9 + row * 9 + col, 9 + col * 18, 54 + row * 18));
                }
            }
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(player.getInventory(), col, 9 + col * 18, 112));
            }
        }

        @Override
        public ItemStack getCarried() {
            return player.inventoryMenu.getCarried();
        }

        @Override
        public void setCarried(ItemStack stack) {
            player.inventoryMenu.setCarried(stack);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }
    }
}
