/*
 * Mixin accessor that reads a container screen's left and top positions, its image width and
 * height and its hovered slot. Only the left and top positions can also be overwritten.
 */
package com.selrerix.mixin.storage.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Client-side accessor for computing handled-screen geometry (x/y/size) on demand.
 */
@Mixin(AbstractContainerScreen.class)
public interface HandledScreenAccessor {
    @Accessor("leftPos")
    int selrerix$getX();

    /**
     * Writes the same leftPos field that selrerix$getX reads.
     */
    @Accessor("leftPos")
    void selrerix$setX(int value);

    @Accessor("topPos")
    int selrerix$getY();

    /**
     * Writes the same topPos field that selrerix$getY reads.
     */
    @Accessor("topPos")
    void selrerix$setY(int value);

    @Accessor("imageWidth")
    int selrerix$getBackgroundWidth();

    @Accessor("imageHeight")
    int selrerix$getBackgroundHeight();

    @Accessor("hoveredSlot")
    Slot selrerix$getFocusedSlot();
}
