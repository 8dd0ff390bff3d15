/*
 * Moves where the brewing stand background is drawn by rewriting two locals that extractBackground
 * stores (slots 5 and 6). BrewingStandBrowserController supplies the new values.
 */
package com.selrerix.mixin.crafting.brewing_stand.client;

import com.selrerix.feature.crafting.brewing_stand.client.BrewingStandBrowserController;

import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Shift the vanilla brewing stand background to the position given by the browser controller.
 */
@Mixin(BrewingStandScreen.class)
public abstract class BrewingStandBackgroundPositionMixin {

    /**
     * Replaces the value stored into local slot 5, used as the left edge. require = 1 makes mixin
     * loading fail if no such store is found.
     */
    @ModifyVariable(method = "extractBackground", at = @At("STORE"), index = 5, require = 1)
    private int selrerix$shiftBrewingBackgroundX(int vanillaLeft) {
        return BrewingStandBrowserController.shiftedBackgroundLeft(vanillaLeft);
    }

    /**
     * Does the same for slot 6, the top edge, with the same required match.
     */
    @ModifyVariable(method = "extractBackground", at = @At("STORE"), index = 6, require = 1)
    private int selrerix$shiftBrewingBackgroundY(int vanillaTop) {
        return BrewingStandBrowserController.shiftedBackgroundTop(vanillaTop);
    }
}
