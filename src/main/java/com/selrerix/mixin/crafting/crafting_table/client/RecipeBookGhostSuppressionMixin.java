/*
 * Suppresses the recipe book's ghost recipe while the crafting table browser is open, blocking
 * both the filling of ghost slots and their drawing.
 */
package com.selrerix.mixin.crafting.crafting_table.client;

import com.selrerix.feature.crafting.crafting_table.client.CraftingTableBrowserController;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.world.item.crafting.display.RecipeDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RecipeBookComponent.class)
public abstract class RecipeBookGhostSuppressionMixin {

    /**
     * Cancelling at HEAD means no new ghost recipe is stored while the browser is open.
     */
    @Inject(method = "fillGhostRecipe", at = @At("HEAD"), cancellable = true)
    private void selrerix$suppressVanillaGhostPopulation(
            RecipeDisplay recipe,
            CallbackInfo ci
    ) {
        if (CraftingTableBrowserController.isOpen()) {
            ci.cancel();
        }
    }

    /**
     * Drawing is blocked too, which also hides a ghost recipe filled before the browser opened.
     * Both checks read the controller's open state, not which screen owns this component.
     */
    @Inject(method = "extractGhostRecipe", at = @At("HEAD"), cancellable = true)
    private void selrerix$suppressVanillaGhosts(
            GuiGraphicsExtractor graphics,
            boolean biggerResultSlot,
            CallbackInfo ci
    ) {
        if (CraftingTableBrowserController.isOpen()) {
            ci.cancel();
        }
    }
}
