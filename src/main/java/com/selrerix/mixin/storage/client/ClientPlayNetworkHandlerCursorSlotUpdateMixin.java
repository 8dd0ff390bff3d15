/*
 * For cursor updates, the packet's item becomes the carried stack only when a player has an open
 * menu whose id matches the packet. Every path taken for a slot -1 packet cancels the vanilla
 * handler, so it never sees one.
 */
package com.selrerix.mixin.storage.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts slot updates with slot=-1 and applies them directly to the client's carried (cursor)
 * stack, skipping the vanilla handling for those packets.
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPlayNetworkHandlerCursorSlotUpdateMixin {
    @Inject(method = "handleContainerSetSlot", at = @At("HEAD"), cancellable = true)
    private void selrerix$handleCursorSlotUpdate(ClientboundContainerSetSlotPacket packet, CallbackInfo ci) {
        if (packet == null) return;
        int slot = packet.getSlot();
        // Any other slot index, including other negative values, returns without cancelling, so
        // vanilla handles it unchanged.
        if (slot != -1) return;

        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            // Cancelling even when there is no client, player or menu keeps vanilla from ever
            // handling a slot -1 packet.
            ci.cancel();
            return;
        }

        LocalPlayer player = client.player;
        if (player == null) {
            ci.cancel();
            return;
        }

        AbstractContainerMenu handler = player.containerMenu;
        if (handler == null) {
            ci.cancel();
            return;
        }

        // Only apply cursor updates that match the current container screen.
        if (handler.containerId != packet.getContainerId()) {
            // A packet for another container id, say 3 while menu 4 is open, is dropped rather
            // than applied to the wrong menu.
            ci.cancel();
            return;
        }

        ItemStack stack = packet.getItem();
        // A null item is stored as the empty stack, so the carried stack is never set to null
        // here.
        handler.setCarried(stack == null ? ItemStack.EMPTY : stack);
        ci.cancel();
    }
}
