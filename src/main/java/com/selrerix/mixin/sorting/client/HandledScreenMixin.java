package com.selrerix.mixin.sorting.client;

import com.selrerix.feature.sorting.SortingController;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
public abstract class HandledScreenMixin {
    /**
     * Runs at the end of vanilla init, so leftPos and topPos are already computed when the sorting
     * controller sees the screen.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void selrerix$onInit(CallbackInfo ci) {
        SortingController.onScreenInit((AbstractContainerScreen<?>) (Object) this);
    }

    /**
     * Runs at HEAD, so the controller sees the screen before vanilla teardown in removed.
     */
    @Inject(method = "removed", at = @At("HEAD"))
    private void selrerix$onRemoved(CallbackInfo ci) {
        SortingController.onScreenClosing((AbstractContainerScreen<?>) (Object) this);
    }

    /**
     * Closing tells the server before removed runs, so an auto-sort on close is applied here, at
     * onClose's HEAD, while the server still has the menu open.
     */
    @Inject(method = "onClose", at = @At("HEAD"))
    private void selrerix$onClose(CallbackInfo ci) {
        SortingController.onScreenClosing((AbstractContainerScreen<?>) (Object) this);
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void selrerix$onMouseClicked(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        HandledScreenAccessor accessor = (HandledScreenAccessor) this;
        Slot hovered = accessor.selrerix$getFocusedSlot();

        // Only middle clicks on a hovered slot are handled.
        if (event.button() != 2) return;
        // Clicks outside any slot leave hoveredSlot null and go to vanilla.
        if (hovered == null) return;

        // Check if slot has container
        if (hovered.container == null) return;

        // Setting the return value cancels vanilla's own middle-click handling; when onMiddleClick
        // returns false, the click falls through to vanilla.
        if (SortingController.onMiddleClick((AbstractContainerScreen<?>) (Object) this, hovered)) {
            cir.setReturnValue(true);
        }
    }

}
