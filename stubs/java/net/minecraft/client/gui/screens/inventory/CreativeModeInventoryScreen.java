/* Plain stand-in for Minecraft's CreativeModeInventoryScreen, showing its inventory tab: not the real
   class. Its slots wrap the inventory menu's, whose slot index they carry as their container slot
   (hotbar 36-44). A click changes the client's own inventory menu and sends each changed slot to
   the server as a creative-slot packet. */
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
        inventoryMenu.clicked(slot == null ? slotId : slot.getContainerSlot(), button, input, minecraft.player);
        for (int i = 1; i < inventoryMenu.slots.size(); i++) {
            ItemStack now = inventoryMenu.getSlot(i).getItem();
            if (!ItemStack.matches(before.get(i), now)) minecraft.gameMode.handleCreativeModeItemAdd(now, i);
        }
    }

    /**
     * The inventory menu's main inventory and hotbar, each slot wrapped; the carried stack is the
     * inventory menu's.
     */
    public static class ItemPickerMenu extends AbstractContainerMenu {
        private final Player player;

        public ItemPickerMenu(Player player) {
            super(0);
            this.player = player;
            for (int index = 9; index < 45; index++) {
                int column = index % 9;
                int y = index < 36 ? 54 + (index / 9 - 1) * 18 : 112;
                addSlot(new SlotWrapper(player.inventoryMenu.getSlot(index), 9 + column * 18, y));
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

    /** Shows an inventory-menu slot; its container slot is that slot's index in the inventory menu. */
    static class SlotWrapper extends Slot {
        private final Slot target;

        SlotWrapper(Slot target, int x, int y) {
            super(target.container, target.index, x, y);
            this.target = target;
        }

        @Override
        public ItemStack getItem() {
            return target.getItem();
        }

        @Override
        public void set(ItemStack stack) {
            target.set(stack);
        }

        @Override
        public ItemStack remove(int count) {
            return target.remove(count);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return target.mayPlace(stack);
        }

        @Override
        public int getMaxStackSize() {
            return target.getMaxStackSize();
        }
    }
}
