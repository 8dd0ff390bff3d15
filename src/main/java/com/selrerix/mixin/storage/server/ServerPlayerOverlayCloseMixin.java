/*
 * Runs the storage logic's held-overlay-anchor return at the start of doCloseContainer, before the
 * server player's menu is closed.
 */
package com.selrerix.mixin.storage.server;

import com.selrerix.feature.storage.server.StorageAnchorMigrationLogic;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerOverlayCloseMixin {
    /**
     * Injected at HEAD, so it runs on every close before vanilla's own close handling.
     */
    @Inject(method = "doCloseContainer", at = @At("HEAD"))
    private void selrerix$returnOverlayAnchorBeforeClose(CallbackInfo ci) {
        StorageAnchorMigrationLogic.returnHeldOverlayAnchorBeforeClose((ServerPlayer) (Object) this);
    }
}
