/*
 * Mixin accessor on container screens that reads and replaces the hovered slot and reads the left
 * and top pixel positions for the sorting code.
 */
package com.selrerix.mixin.sorting.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface HandledScreenAccessor {
    @Accessor("hoveredSlot")
    Slot selrerix$getFocusedSlot();

    /**
     * Writes the same hoveredSlot field that selrerix$getFocusedSlot reads.
     */
    @Accessor("hoveredSlot")
    void selrerix$setFocusedSlot(Slot slot);

    @Accessor("leftPos")
    int selrerix$getX();

    @Accessor("topPos")
    int selrerix$getY();
}
