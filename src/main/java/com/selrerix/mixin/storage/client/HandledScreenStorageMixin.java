package com.selrerix.mixin.storage.client;

import com.selrerix.feature.storage.client.StorageController;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Joins the storage overlay to every container screen: its lifecycle, its input and the anchor
 * outline drawn under each slot's item.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class HandledScreenStorageMixin {
    /**
     * At TAIL, vanilla init has set the screen position the overlay is placed from.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void selrerix$storage_onInit(CallbackInfo ci) {
        StorageController.onScreenInit((AbstractContainerScreen<?>) (Object) this);
    }

    @Inject(method = "removed", at = @At("HEAD"))
    private void selrerix$storage_onRemoved(CallbackInfo ci) {
        StorageController.onScreenRemoved();
    }

    /**
     * The drop key over the overlay or over an anchor is consumed; Escape and the inventory key
     * close the overlay and still reach vanilla.
     */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void selrerix$storage_onKeyPressed(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (StorageController.onKeyPressed((AbstractContainerScreen<?>) (Object) this, event.key(), event.scancode(), event.modifiers())) {
            cir.setReturnValue(true);
        }
    }

    /**
     * The overlay sees the click first, so its cells work even where they stick out of the
     * background. Of the clicks it leaves, those outside the background are swallowed while a stack
     * taken from the overlay is carried, so it cannot be thrown out.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void selrerix$storage_onMouseClicked(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) (Object) this;
        Slot hovered = StorageController.findSlotAt(screen, event.x(), event.y());
        if (StorageController.onMouseClicked(screen, hovered, event.x(), event.y(), event.button())
                || StorageController.shouldBlockOutsideClick(screen, event.x(), event.y())) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseReleased", at = @At("HEAD"), cancellable = true)
    private void selrerix$storage_onMouseReleased(MouseButtonEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (StorageController.onMouseReleasedOverlay(event.x(), event.y())) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true)
    private void selrerix$storage_onMouseDragged(MouseButtonEvent event, double dragX, double dragY, CallbackInfoReturnable<Boolean> cir) {
        if (StorageController.onMouseDraggedOverlay(event.x(), event.y())) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Cancelling here keeps the click from reaching the server, for slots under the overlay and for
     * a held anchor dropped on the hotbar.
     */
    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void selrerix$storage_onSlotClicked(Slot slot, int slotId, int button, ContainerInput input, CallbackInfo ci) {
        if (StorageController.shouldBlockVanillaSlotClick((AbstractContainerScreen<?>) (Object) this, slot)) {
            ci.cancel();
        }
    }

    /**
     * At HEAD the outline is drawn before the slot's item, so it sits under the item.
     */
    @Inject(method = "extractSlot", at = @At("HEAD"))
    private void selrerix$storage_drawAnchorIndicator(GuiGraphicsExtractor graphics, Slot slot, CallbackInfo ci) {
        StorageController.renderAnchorIndicatorUnderItem(graphics, slot);
    }
}
