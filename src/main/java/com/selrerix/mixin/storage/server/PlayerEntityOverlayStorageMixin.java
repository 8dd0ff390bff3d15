/*
 * Gives each server player one overlay storage object, reached through OverlayStorageAccess, and
 * ties it to the player's lifecycle. It is read after the player's extra save data loads and
 * written after that data is saved. When restoreFrom rebuilds a player, the new player takes over
 * its contents from the old one.
 */
package com.selrerix.mixin.storage.server;

import com.selrerix.feature.storage.server.OverlayStorageAccess;
import com.selrerix.feature.storage.server.PlayerOverlayStorage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class PlayerEntityOverlayStorageMixin implements OverlayStorageAccess {
    /**
     * The field is final and set at construction, so every ServerPlayer holds one non-null storage
     * that the save hooks and the copy all share.
     */
    @Unique
    private final PlayerOverlayStorage selrerix$overlayStorage = new PlayerOverlayStorage();

    @Override
    @Unique
    public PlayerOverlayStorage selrerix$getOverlayStorage() {
        return selrerix$overlayStorage;
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void selrerix$overlay_readFromNbt(ValueInput data, CallbackInfo ci) {
        selrerix$overlayStorage.readFromPlayerData(data);
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void selrerix$overlay_writeToNbt(ValueOutput data, CallbackInfo ci) {
        selrerix$overlayStorage.writeToPlayerData(data);
    }

    @Inject(method = "restoreFrom", at = @At("TAIL"))
    private void selrerix$overlay_copyFrom(ServerPlayer oldPlayer, boolean alive, CallbackInfo ci) {
        if (oldPlayer == null) return;
        // If the old player does not expose the storage, nothing is copied and the new player
        // keeps its storage as constructed.
        if (!(oldPlayer instanceof OverlayStorageAccess access)) return;

        PlayerOverlayStorage src = access.selrerix$getOverlayStorage();
        if (src == null) return;

        // Copies player inventory indices 9 through 35 (27 slots) by 5 overlay positions, 135
        // stacks in all, whether or not the old player was alive.
        for (int playerIndex = 9; playerIndex <= 35; playerIndex++) {
            for (int overlayIndex = 0; overlayIndex < 5; overlayIndex++) {
                // Each stack is copied, so the old and new player never share an ItemStack
                // instance.
                selrerix$overlayStorage.setStack(playerIndex, overlayIndex, src.getStack(playerIndex, overlayIndex).copy());
            }
        }
    }
}
