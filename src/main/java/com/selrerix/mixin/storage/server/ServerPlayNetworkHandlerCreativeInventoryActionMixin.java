package com.selrerix.mixin.storage.server;

import com.selrerix.feature.storage.server.ScreenHandlerClickSnapshot;
import com.selrerix.feature.storage.server.StorageAnchorMigrationLogic;

import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-side lock enforcement for creative inventory actions.
 *
 * <p>Creative uses packets (not normal container clicks) for slot changes, so we snapshot the
 * active handler before applying the action, then enforce afterward.</p>
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerPlayNetworkHandlerCreativeInventoryActionMixin {
    /**
     * The snapshot travels to the TAIL hook through a thread-local, not a field on the listener. It
     * is taken once the packet is on the server's thread; the handling first entered on the network
     * thread leaves before this point.
     */
    @Inject(method = "handleSetCreativeModeSlot", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread", shift = At.Shift.AFTER))
    private void selrerix$creativeSnapPre(ServerboundSetCreativeModeSlotPacket packet, CallbackInfo ci) {
        ServerGamePacketListenerImpl self = (ServerGamePacketListenerImpl) (Object) this;
        ServerPlayer sp = self.player;
        if (sp == null) return;
        if (sp.containerMenu == null) return;

        ScreenHandlerClickSnapshot snap = StorageAnchorMigrationLogic.snapshotPreClick(sp.containerMenu);
        StorageAnchorMigrationLogic.setThreadLocalSnapshot(snap);
    }

    @Inject(method = "handleSetCreativeModeSlot", at = @At("TAIL"))
    private void selrerix$creativeSnapPost(ServerboundSetCreativeModeSlotPacket packet, CallbackInfo ci) {
        ServerGamePacketListenerImpl self = (ServerGamePacketListenerImpl) (Object) this;
        ServerPlayer sp = self.player;
        if (sp == null) return;
        if (sp.containerMenu == null) return;

        ScreenHandlerClickSnapshot snap = StorageAnchorMigrationLogic.takeThreadLocalSnapshot();
        // Null means the entry hook stored no snapshot, for example because the player or menu was
        // null then.
        if (snap == null) return;

        int slot = packet.slotNum();
        ItemStack stack = packet.itemStack();

        // The packet's slot and stack are passed on, so enforcement sees exactly what the creative
        // action tried to place.
        StorageAnchorMigrationLogic.enforceAndMigratePostClickCreative(sp, sp.containerMenu, snap, slot, stack);
    }
}
