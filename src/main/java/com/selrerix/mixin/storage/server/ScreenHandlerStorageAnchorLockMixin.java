package com.selrerix.mixin.storage.server;

import com.selrerix.feature.storage.server.ScreenHandlerClickSnapshot;
import com.selrerix.feature.storage.server.StorageAnchorMigrationLogic;
import com.selrerix.feature.storage.server.StorageNetworkServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-side authoritative StorageAnchor lock enforcement.
 *
 * <p>Snapshots the menu before each click and enforces/migrates after it.</p>
 */
@Mixin(AbstractContainerMenu.class)
public abstract class ScreenHandlerStorageAnchorLockMixin {
    /**
     * Keyed by player UUID; an entry normally lives only from HEAD to TAIL of one clicked call.
     */
    @Unique
    private static final Map<UUID, ScreenHandlerClickSnapshot> selrerix$SNAPSHOTS = new HashMap<>();

    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void selrerix$storage_snapshotPreClick(int slotId, int button, ContainerInput actionType, Player player, CallbackInfo ci) {
        // Both hooks act only for server-side players; client-side clicks are ignored.
        if (!(player instanceof ServerPlayer sp)) return;

        AbstractContainerMenu handler = (AbstractContainerMenu) (Object) this;

        // Block throwing (THROW) a locked StorageAnchor out of a player inventory slot. A click
        // outside the window throws the carried stack, so it is refused in the same way while that
        // stack is the held anchor: the rollback after the click cannot take a throw back.
        boolean refused = slotId == AbstractContainerMenu.SLOT_CLICKED_OUTSIDE
                && StorageAnchorMigrationLogic.isHeldAnchor(sp, handler.getCarried());
        if (actionType == ContainerInput.THROW && slotId >= 0 && slotId < handler.slots.size()) {
            Slot slot = handler.getSlot(slotId);
            if (slot != null && slot.container instanceof Inventory) {
                int playerIndex = slot.getContainerSlot();
                refused = StorageNetworkServer.isLockedAtPlayerIndex(sp, playerIndex);
            }
        }
        if (refused) {
            // Drops any leftover snapshot and resyncs both menus, so the client redraws the stack
            // it predicted thrown.
            selrerix$SNAPSHOTS.remove(sp.getUUID());
            handler.broadcastChanges();
            sp.inventoryMenu.broadcastChanges();
            ci.cancel();
            return;
        }

        // Taken for every other server-side click, including non-throw clicks on locked slots; the
        // rule is enforced after the click.
        ScreenHandlerClickSnapshot snap = StorageAnchorMigrationLogic.snapshotPreClick(handler);
        selrerix$SNAPSHOTS.put(sp.getUUID(), snap);
    }

    @Inject(method = "clicked", at = @At("TAIL"))
    private void selrerix$storage_enforceAndMigratePostClick(int slotId, int button, ContainerInput actionType, Player player, CallbackInfo ci) {
        if (!(player instanceof ServerPlayer sp)) return;
        AbstractContainerMenu handler = (AbstractContainerMenu) (Object) this;

        // Removed rather than read, so a snapshot is used only once; null means HEAD stored none,
        // for example because the throw was cancelled.
        ScreenHandlerClickSnapshot snap = selrerix$SNAPSHOTS.remove(sp.getUUID());
        if (snap == null) return;

        StorageAnchorMigrationLogic.enforceAndMigratePostClick(sp, handler, snap);
    }
}
