package com.selrerix.mixin.crafting.crafting_table;

import com.selrerix.feature.crafting.crafting_table.RecipePlacementNameContext;
import com.selrerix.feature.crafting.crafting_table.server.NamedRecipePlacementServer;

import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Enables named-input recipe placement while handling a place-recipe packet flagged for it.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerNamedRecipePlacementMixin {
    @Shadow
    public ServerPlayer player;

    /**
     * Carries the entry decision to RETURN, so exit is called only for a packet that called enter.
     */
    @Unique
    private boolean selrerix$namedPlacement;

    @Inject(method = "handlePlaceRecipe", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread", shift = At.Shift.AFTER))
    private void selrerix$beginNamedPlacement(
            ServerboundPlaceRecipePacket packet, CallbackInfo callbackInfo) {
        // consume runs for every place-recipe packet once it is on the server's thread; the
        // handling first entered on the network thread leaves before this point. Its result alone
        // decides whether this handling uses the named-placement context.
        selrerix$namedPlacement = NamedRecipePlacementServer.consume(
                player, packet.containerId());
        if (selrerix$namedPlacement) {
            RecipePlacementNameContext.enter();
        }
    }

    /**
     * This must pair with the entry hook, otherwise the context stays entered for later placements.
     */
    @Inject(method = "handlePlaceRecipe", at = @At("RETURN"))
    private void selrerix$endNamedPlacement(
            ServerboundPlaceRecipePacket packet, CallbackInfo callbackInfo) {
        if (!selrerix$namedPlacement) return;
        // The flag is cleared before exit so the next packet starts from false.
        selrerix$namedPlacement = false;
        RecipePlacementNameContext.exit();
    }
}
