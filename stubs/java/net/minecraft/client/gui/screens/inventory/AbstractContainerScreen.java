/* Plain stand-in for Minecraft's AbstractContainerScreen: not the real class. Each frame the hovered
   slot follows the mouse, then the background, Fabric API's afterBackground event, the widgets, every
   slot drawn on its own, the carried stack and the hovered item's tooltip. */
package net.minecraft.client.gui.screens.inventory;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;
    protected final T menu;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        hoveredSlot = getHoveredSlot(mouseX, mouseY);
        extractBackground(graphics, delta, mouseX, mouseY);
        ScreenEvents.afterBackground(this).invoker().afterBackground(this, graphics, mouseX, mouseY, delta);
        // No title, inventory label or hovered-slot highlight is drawn; Minecraft's screen draws
        // all three.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.translate(leftPos, topPos);
        extractSlots(graphics);
        graphics.translate(-leftPos, -topPos);
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            graphics.item(carried, mouseX - 8, mouseY - 8);
        } else if (hoveredSlot != null && hoveredSlot.hasItem()) {
            ItemStack stack = hoveredSlot.getItem();
            graphics.setTooltipForNextFrame(font, stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player,
                    minecraft.options.advancedItemTooltips ? TooltipFlag.ADVANCED : TooltipFlag.NORMAL), stack.getTooltipImage(), mouseX, mouseY);
        }
    }

    protected abstract void extractBackground(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY);

    protected void extractSlots(GuiGraphicsExtractor graphics) {
        for (Slot slot : menu.slots) {
            if (slot.isActive()) extractSlot(graphics, slot);
        }
    }

    /** One slot, drawn relative to the screen's corner. */
    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot) {
        ItemStack stack = slot.getItem();
        graphics.item(stack, slot.x, slot.y);
        graphics.itemDecorations(font, stack, slot.x, slot.y);
    }

    protected Slot getHoveredSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && mouseX >= leftPos + slot.x - 1 && mouseX < leftPos + slot.x + 17
                    && mouseY >= topPos + slot.y - 1 && mouseY < topPos + slot.y + 17) {
                return slot;
            }
        }
        return null;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY) {
        return mouseX < leftPos || mouseY < topPos || mouseX >= leftPos + imageWidth || mouseY >= topPos + imageHeight;
    }

    /**
     * Left or right click: pick up or place (with shift: quick move); outside the screen: throw the
     * carried stack; middle click: creative clone.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        // doubleClick is ignored; Minecraft's screen gathers matching stacks onto the carried one
        // on a double click.
        Slot slot = getHoveredSlot(event.x(), event.y());
        int button = event.button();
        // A fixed middle button; Minecraft's checks the pick-block key binding.
        if (button == 2) {
            if (slot != null && minecraft.player.hasInfiniteMaterials()) slotClicked(slot, slot.index, button, ContainerInput.CLONE);
            return true;
        }
        boolean outside = slot == null && hasClickedOutside(event.x(), event.y());
        if (slot == null && !outside) return true;
        ContainerInput input = slot != null && event.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP;
        slotClicked(slot, outside ? AbstractContainerMenu.SLOT_CLICKED_OUTSIDE : slot.index, button, input);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Nothing spreads a carried stack across slots here, which Minecraft's screen does on drag
        // and release.
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        minecraft.gameMode.handleContainerInput(menu.containerId, slot != null ? slot.index : slotId, button, input);
    }

    /** Escape or the inventory key close; the drop key throws the hovered stack; 1-9 swap with the hotbar. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        if (minecraft.options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        if (hoveredSlot != null && hoveredSlot.hasItem() && minecraft.options.keyDrop.matches(event)) {
            slotClicked(hoveredSlot, hoveredSlot.index, (event.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0 ? 1 : 0, ContainerInput.THROW);
            return true;
        }
        // Fixed number keys; Minecraft's uses the hotbar key bindings and also swaps with the
        // offhand.
        if (hoveredSlot != null && event.key() >= GLFW.GLFW_KEY_1 && event.key() <= GLFW.GLFW_KEY_9) {
            slotClicked(hoveredSlot, hoveredSlot.index, event.key() - GLFW.GLFW_KEY_1, ContainerInput.SWAP);
            return true;
        }
        return false;
    }

    @Override
    public void removed() {
        if (minecraft.player != null) menu.removed(minecraft.player);
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
    }
}
