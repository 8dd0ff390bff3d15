/*
 * Forwards lifecycle and input events from container screens to BrewingStandBrowserController, but
 * only for brewing stand screens. init at TAIL sets up the controller with the screen's final
 * position. removed and onClose both tear it down. Clicks, scrolls and key presses reach the
 * controller before vanilla does. Whenever the controller reports an event as handled, the hook
 * returns true and vanilla handling for that event is skipped.
 */
package com.selrerix.mixin.crafting.brewing_stand.client;

import com.selrerix.feature.crafting.brewing_stand.client.BrewingStandBrowserController;
import com.selrerix.feature.storage.client.StorageController;
import com.selrerix.mixin.storage.client.HandledScreenAccessor;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the shared browser lifecycle and input methods for brewing stand screens.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class BrewingStandRecipeGuidebookMixin {

    /**
     * TAIL runs after vanilla init, so the x and y read here are the screen's settled position.
     * require = 0 lets loading continue if this target is missing.
     */
    @Inject(method = "init", at = @At("TAIL"), require = 0)
    private void selrerix$brewingGuide_init(CallbackInfo ci) {
        // The mixin targets AbstractContainerScreen, so every container screen runs these hooks.
        // This guard limits them to brewing stands.
        if (!((Object) this instanceof BrewingStandScreen)) return;
        HandledScreenAccessor accessor = (HandledScreenAccessor) this;
        BrewingStandBrowserController.onScreenInit(
                (AbstractContainerScreen<?>) (Object) this, accessor.selrerix$getX(), accessor.selrerix$getY());
    }

    @Inject(method = "removed", at = @At("HEAD"), require = 0)
    private void selrerix$brewingGuide_removed(CallbackInfo ci) {
        if (!((Object) this instanceof BrewingStandScreen)) return;
        BrewingStandBrowserController.onScreenRemoved();
    }

    /**
     * Closing through onClose reaches the same teardown as removed, so the controller is reset on
     * either path.
     */
    @Inject(method = "onClose", at = @At("HEAD"), require = 0)
    private void selrerix$brewingGuide_close(CallbackInfo ci) {
        if (!((Object) this instanceof BrewingStandScreen)) return;
        BrewingStandBrowserController.onScreenRemoved();
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true, require = 0)
    private void selrerix$brewingGuide_mouseClicked(
            MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof BrewingStandScreen)) return;
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) (Object) this;
        // The slot under the cursor is looked up here so the controller receives it along with the
        // raw coordinates and button.
        Slot hoveredSlot =
                StorageController.findSlotAt(screen, event.x(), event.y());
        if (BrewingStandBrowserController.onMouseClicked(
                screen, hoveredSlot, event.x(), event.y(), event.button())) {
            // Setting the return value cancels the vanilla click handler for this event.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true, require = 0)
    private void selrerix$brewingGuide_mouseScrolled(
            double mouseX, double mouseY, double horizontal, double vertical,
            CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof BrewingStandScreen)) return;
        if (BrewingStandBrowserController.onMouseScrolled(mouseX, mouseY, horizontal, vertical)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true, require = 0)
    private void selrerix$brewingGuide_keyPressed(
            KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof BrewingStandScreen)) return;
        if (BrewingStandBrowserController.onKeyPressed(
                event.key(), event.scancode(), event.modifiers())) {
            cir.setReturnValue(true);
        }
    }
}
