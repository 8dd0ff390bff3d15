/* Plain stand-in for Minecraft's GhostSlots: not the real class. Items shown faintly in empty slots. */
package net.minecraft.client.gui.screens.recipebook;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class GhostSlots {
    private final Map<Slot, ItemStack> ghosts = new LinkedHashMap<>();

    public void clear() {
        ghosts.clear();
    }

    public void setInput(Slot slot, ItemStack stack) {
        if (!stack.isEmpty()) ghosts.put(slot, stack);
    }

    /** Drawn relative to the screen's corner, over empty slots only. */
    public void extract(GuiGraphicsExtractor graphics) {
        ghosts.forEach((slot, stack) -> {
            if (slot.hasItem()) return;
            graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x30FF0000);
            graphics.fakeItem(stack, slot.x, slot.y);
        });
    }
}
