/*
 * Forwards container screen lifecycle and input to CraftingTableBrowserController, mirroring the
 * brewing stand hooks but for crafting screens. init at TAIL hands the controller the screen and
 * its final x and y. removed and onClose both call onScreenRemoved. Clicks, scrolls and key
 * presses go to the controller first at HEAD. A true result becomes the screen's return value and
 * cancels vanilla handling.
 */
package com.selrerix.mixin.crafting.crafting_table.client;

import com.selrerix.feature.crafting.crafting_table.client.CraftingTableBrowserController;
import com.selrerix.feature.storage.client.StorageController;
import com.selrerix.mixin.storage.client.HandledScreenAccessor;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the shared browser lifecycle and input methods for crafting table screens.
 * Injects into {@link AbstractContainerScreen}; each handler returns early unless the
 * screen is a crafting screen.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class CraftingScreenRecipeGuidebookMixin {

    /**
     * require = 0 on each hook lets mixin loading carry on if a target method is absent, instead
     * of failing.
     */
    @Inject(method = "init", at = @At("TAIL"), require = 0)
    private void selrerix$craftingTable_init(CallbackInfo ci) {
        // This guard is needed because the target is AbstractContainerScreen. Without it, every
        // container screen would drive the crafting table browser.
        if (!((Object) this instanceof CraftingScreen)) return;
        HandledScreenAccessor acc = (HandledScreenAccessor) this;
        CraftingTableBrowserController.onScreenInit(
                (AbstractContainerScreen<?>) (Object) this, acc.selrerix$getX(), acc.selrerix$getY());
    }

    @Inject(method = "removed", at = @At("HEAD"), require = 0)
    private void selrerix$craftingTable_removed(CallbackInfo ci) {
        if (!((Object) this instanceof CraftingScreen)) return;
        CraftingTableBrowserController.onScreenRemoved();
    }

    /**
     * onClose is hooked as well as removed, so teardown happens on either route out of the screen.
     */
    @Inject(method = "onClose", at = @At("HEAD"), require = 0)
    private void selrerix$craftingTable_close(CallbackInfo ci) {
        if (!((Object) this instanceof CraftingScreen)) return;
        CraftingTableBrowserController.onScreenRemoved();
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true, require = 0)
    private void selrerix$craftingTable_mouseClicked(
            MouseButtonEvent event,
            boolean doubleClick,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (!((Object) this instanceof CraftingScreen)) return;
        // The slot under the cursor is resolved through StorageController so the controller can
        // react to the clicked slot, not just the point.
        Slot focused = StorageController.findSlotAt((AbstractContainerScreen<?>) (Object) this, event.x(), event.y());
        // Unlike the brewing stand hook, this call also passes whether Shift was held.
        if (CraftingTableBrowserController.onMouseClicked(
                (AbstractContainerScreen<?>) (Object) this,
                focused,
                event.x(),
                event.y(),
                event.button(),
                event.hasShiftDown())) {
            // Returning true here cancels the method, so none of the vanilla click handling runs
            // for this event.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true, require = 0)
    private void selrerix$craftingTable_mouseScrolled(
            double mouseX,
            double mouseY,
            double horizontalAmount,
            double verticalAmount,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (!((Object) this instanceof CraftingScreen)) return;
        // A consumed scroll likewise ends vanilla scroll handling for the event.
        if (CraftingTableBrowserController.onMouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true, require = 0)
    private void selrerix$craftingTable_keyPressed(
            KeyEvent event,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (!((Object) this instanceof CraftingScreen)) return;
        if (CraftingTableBrowserController.onKeyPressed(event.key(), event.scancode(), event.modifiers())) {
            cir.setReturnValue(true);
        }
    }
}
